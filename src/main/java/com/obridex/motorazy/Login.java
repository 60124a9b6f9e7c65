/*
 * Handles phone-number entry and routes users when the app starts. onCreate fills a country
 * spinner from Country's parallel arrays and copies the chosen area code into a code field. On
 * Continue, it builds a "+code+number" string and passes it to Verify. onStart first checks
 * connectivity and offers a retry dialog when offline. When online with a signed-in user, it
 * attaches a listener on the Admin node and opens Admin or Main, depending on whether that value
 * equals the account's phone number. onStop detaches the listener, so it is attached only between
 * onStart and onStop.
 */
package com.obridex.motorazy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Login extends AppCompatActivity {

    private EditText editText,editText1;
    private Spinner spinner;
    Button BTNcontenue;
    String user_id;
    FirebaseAuth mAuth;
    DatabaseReference current_user_db;
    /**
     * Kept so onStop can remove it; null whenever no listener is attached.
     */
    ValueEventListener AdminListener;
    String Admin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();

        // Replaces the default action bar title with the inflated titlebar view.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.titlebar, null);
        getSupportActionBar().setCustomView(v);


        //first getting the instance of spinner and applying set on item selected listener to it
        spinner = (Spinner) findViewById(R.id.spinnerCountries);
        BTNcontenue=(Button)findViewById(R.id.buttonContinue);
        // The spinner position later indexes countryAreaCodes, so countryNames and
        // countryAreaCodes must have the same order and length.
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Country.countryNames));
         editText = (EditText) findViewById(R.id.editTextPhone);
         editText1 = (EditText) findViewById(R.id.editTextCode);
        //adding a spinner item listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //getting the selected country code by using the position of the selected item
                String code = Country.countryAreaCodes[spinner.getSelectedItemPosition()];
                // For display only: a code of "91" shows as "+91", and Continue reads the code
                // from the spinner again rather than from this field.
                editText1.setText("+" + code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        BTNcontenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //getting the phone number to pass to the verify screen
                String number = editText.getText().toString().trim();
                //if the number is empty or too short displaying error
                if (number.isEmpty() || number.length() < 10) {
                    editText.setError(" Valid Number is Required ");
                    editText.requestFocus();
                } else {
                    //getting the code of country from the spinner
                    String code = Country.countryAreaCodes[spinner.getSelectedItemPosition()];
                    //creating the phone number to pass
                    String phoneNumber = "+" + code + number;
                    //now we will create a new intent to verify the number
                    Intent intent = new Intent(Login.this, Verify.class);
                    //putting the phone number in the intent
                    intent.putExtra("phonenumber", phoneNumber);
                    startActivity(intent);
                }
            }
        });
    }
    @Override

    protected void onStart()
    {
        super.onStart();

        // isOnline also shows a toast, so the offline case shows both a toast and this dialog.
        if (isOnline() == false) {
            AlertDialog myQuittingDialogBox =  new AlertDialog.Builder(this)
                    .setTitle("Internet unavailble")
                    .setMessage("Enable and try again")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Finishing and restarting with the same intent runs onCreate and
                            // onStart again, which repeats the connectivity check.
                            finish();
                            startActivity(getIntent());

                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel closes the login screen as well as the dialog.
                            finish();
                        }
                    })
                    .create();
            myQuittingDialogBox.show();

        }
        else if(FirebaseAuth.getInstance().getCurrentUser() != null)
            {

                // Every callback path below cancels this dialog; touching outside it does not
                // close it.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please Wait..!!");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);

                user_id= mAuth.getInstance().getUid();
                // The non-null check above is what makes getCurrentUser safe to dereference here.
                final String phone=mAuth.getInstance().getCurrentUser().getPhoneNumber();
                current_user_db= FirebaseDatabase.getInstance().getReference().child("Admin");
                // This listener stays attached while the screen is shown, so a change to the Admin
                // value runs the routing again; onStop removes it.
                AdminListener = current_user_db.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // With no Admin value set, "null" matches no phone number.
                        Admin = String.valueOf(dataSnapshot.getValue());
                        // An exact string comparison with the full number including "+", so a
                        // stored "+15550100" matches only an account with that exact number.
                        if (Admin.equals(phone)) {
                            Intent intent = new Intent(getApplicationContext(), Admin.class);
                            // CLEAR_TASK with NEW_TASK removes this login screen, so Back doesn't
                            // return to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.cancel();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), Main.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.cancel();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });


            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AdminListener != null) {
            // Removed from the same reference it was added to; setting it to null means a later
            // onStop without a new onStart removes nothing.
            current_user_db.removeEventListener(AdminListener);
            AdminListener = null;
        }
    }
    public boolean isOnline()
    {
        // Returns false when there is no active network or the network is not connected or
        // available, and shows a toast as a side effect.
        ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable())
        {
            Toast.makeText(getApplicationContext(), "No Internet connection!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    }
