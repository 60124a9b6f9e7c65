/*
 * Runs phone sign-in in two stages. onCreate asks PhoneAuthProvider to verify the number, and the
 * callbacks in mCallBack either store the verification id for a code the user types or pass an
 * automatically obtained credential straight to signInWithCredential. Both routes end in that one
 * method, which opens Login in place of this screen on success and shows the error text on
 * failure. A typed code can be checked only after onCodeSent has stored verificationId.
 */
package com.obridex.motorazy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Asks the sign-in service to send a code to the number Login passes in "phonenumber", and signs
 * in with the code the user types. Login then routes the signed-in user.
 */
public class Verify extends AppCompatActivity {

    /**
     * Set only by onCodeSent; the sign-in button combines it with the typed code into a
     * credential.
     */
    private String verificationId;
    private FirebaseAuth mAuth;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        mAuth = FirebaseAuth.getInstance();

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.titlebar, null);
        getSupportActionBar().setCustomView(v);

        editText = (EditText) findViewById(R.id.editTextVerifyCode);
        String phonenumber = getIntent().getStringExtra("phonenumber");
        ((TextView) findViewById(R.id.textViewNumber)).setText(phonenumber);
        // The 60-second timeout limits how long automatic verification is tried for the number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phonenumber, 60, TimeUnit.SECONDS, this, mCallBack);

        ((Button) findViewById(R.id.buttonSignIn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // The codes are six digits long.
                if (code.isEmpty() || code.length() < 6) {
                    editText.setError(" Enter the code ");
                    editText.requestFocus();
                } else {
                    // Here a code is accepted by length alone; whether it is right is decided by
                    // the sign-in service when the credential is used.
                    signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code));
                }
            }
        });
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Login routes the signed-in user to Admin or Main.
                    Intent intent = new Intent(Verify.this, Login.class);
                    // CLEAR_TOP removes the screens above an existing Login, so Back does not
                    // return here; finish() closes this screen also when no Login was on the
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // The message comes from the failed task, for example for a wrong code. The
                    // screen stays open so another code can be typed.
                    Toast.makeText(Verify.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // Reached when the code is confirmed without the user typing it; it signs in by the
            // same path as the button.
            signInWithCredential(phoneAuthCredential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(Verify.this, e.getMessage(), Toast.LENGTH_LONG).show();
            // Without a verification id no code can be checked: back to Login to mend the number.
            finish();
        }
    };
}
