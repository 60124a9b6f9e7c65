/*
 * Shows one profile (name, description, picture) kept under Main/Motorazy in the Realtime
 * Database, plus that profile's posts in a RecyclerView, and lets an "ADMIN" edit the profile.
 * onCreateView reads the role and an optional message from the arguments, wires the views and
 * calls refresh, which a pull-to-refresh gesture also calls. refresh makes a single read of the
 * whole Main node, fills the fields, sets Mid, starts the picture download from Storage and
 * rebuilds the post lists for list_of_post. Editing runs in order: the edit button unlocks the
 * fields, the pick button returns an image through onActivityResult into IMGprofile, and the save
 * button uploads what IMGprofile shows and writes the text.
 */
package com.obridex.motorazy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class Motorazy extends Fragment {
    RecyclerView PPRecycler;
    DatabaseReference Admin_Database;
    FirebaseAuth auth;
    FirebaseStorage storage;
    StorageReference storageRef;
    /**
     * Mid is the key of the profile found by refresh and selects both the picture file and the
     * post branch; username is the name handed to the post adapter.
     */
    String Mid, username;
    TextView error;
    String user_id;
    TextView Heading;
    /**
     * Original heading colour, kept so refresh can restore it after showing the red empty-state
     * text.
     */
    ColorStateList HeadingColor;
    /**
     * Role string; only the exact value "ADMIN" unlocks editing, and an argument can replace this
     * default.
     */
    String USER="user";
    /**
     * Fixed tag passed to list_of_post together with the role.
     */
    String FLAG="MOTORAZY";
    ImageView IMGprofile;
    SwipeRefreshLayout Refresher;
    EditText ETusername;
    private static final int RESULT_LOAD_IMG = 101;
    EditText ETdiscription;
    /**
     * Working lists reused across refreshes; Pdisc and Pimg hold one post at a time, while FPost,
     * Postkey and User_disc hold one entry per post at matching indexes.
     */
    ArrayList<String> Pdisc =new ArrayList<>();
    ArrayList<String> Pimg = new ArrayList<>();
    ArrayList<String> Postkey  =new ArrayList<>();
    ArrayList<String> FPost  =new ArrayList<>();
    ArrayList<String> User_disc = new ArrayList<>();
    Button BTNselectprofile , BTNeditdetail , BTNeditdetailok;





    public Motorazy() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //this will return rootview to the place where it is called
        View rootView = inflater.inflate(R.layout.fragment_motorazy, container, false);

        Refresher=rootView.findViewById(R.id.pullrefresh);
        Refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                // The read in refresh is asynchronous, so the spinner stops at once, before the
                // new data has arrived.
                Refresher.setRefreshing(false);

            }
        });

        // Only warns with a toast when there is no connection; the setup below runs whatever it
        // returns.
        isOnline();
        error=rootView.findViewById(R.id.error);
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            if (mArgs.containsKey("USER")) {
                // A "USER" argument replaces the default role; any value other than "ADMIN" keeps
                // the edit buttons hidden below.
                USER= mArgs.get("USER").toString();
            }
            if (mArgs.containsKey("Msg")) {
                String msg = mArgs.get("Msg").toString();
                error.setText(msg);
            }

        }
        user_id = FirebaseAuth.getInstance().getUid();
        Admin_Database= FirebaseDatabase.getInstance().getReference().child("Main");
        BTNselectprofile=rootView.findViewById(R.id.btnselectprofile);
        BTNeditdetail=rootView.findViewById(R.id.btneditinfo);
        BTNeditdetailok=rootView.findViewById(R.id.btnsaveinfo);
        ETusername= (EditText) rootView.findViewById(R.id.etUsername);
        Heading=rootView.findViewById(R.id.postheading);
        HeadingColor=Heading.getTextColors();
        ETdiscription= (EditText) rootView.findViewById(R.id.etDisc);
        IMGprofile=rootView.findViewById(R.id.imageprofile);
        PPRecycler=rootView.findViewById(R.id.Profilerecycler);
        // INVISIBLE rather than GONE keeps the buttons' space in the layout for non-admins.
        if(!USER.equals("ADMIN")){
            BTNeditdetail.setVisibility(View.INVISIBLE);
            BTNeditdetailok.setVisibility(View.INVISIBLE);
            BTNselectprofile.setVisibility(View.INVISIBLE);
        }
        PPRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        PPRecycler.setNestedScrollingEnabled(false);
        refresh();

        BTNeditdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode makes the fields editable, shows the pick button and swaps
                // the edit button for the save button; a successful save reverses each of these.
                ETdiscription.setEnabled(true);
                BTNselectprofile.setVisibility(View.VISIBLE);
                ETusername.setEnabled(true);
                BTNeditdetail.setVisibility(View.INVISIBLE);
                BTNeditdetailok.setVisibility(View.VISIBLE);
            }
        });

        BTNselectprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens the system picker over external image media; the chosen image comes back
                // through onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMG);


            }
        });

        BTNeditdetailok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Discription;
                String Username;
                // Validation stops at the first empty field, e.g. an empty name sets the error on
                // ETusername and nothing is saved or uploaded.
                if (ETusername.getText().toString().isEmpty())
                    ETusername.setError("Please Enter Name");
                else if (ETdiscription.getText().toString().isEmpty())
                    ETdiscription.setError("Please Discribe Yourself");
                else {
                    Discription = ETdiscription.getText().toString();
                    Username = ETusername.getText().toString();
                    
                    ETdiscription.setEnabled(false);
                    ETusername.setEnabled(false);
                    BTNeditdetail.setVisibility(View.VISIBLE);
                    BTNeditdetailok.setVisibility(View.INVISIBLE);
                    BTNselectprofile.setVisibility(View.INVISIBLE);
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference storageRef = storage.getReference();
                    // The picture is stored as images/<uid>.jpg, the same file name refresh
                    // downloads when Mid equals this user's id.
                    StorageReference mountainsRef = storageRef.child("images/" + user_id + ".jpg");
                    // The drawing cache holds the ImageView's current rendered content at its
                    // on-screen size, so the uploaded JPEG is whatever is displayed, whether just
                    // picked or downloaded earlier.
                    IMGprofile.setDrawingCacheEnabled(true);
                    IMGprofile.buildDrawingCache();
                    Bitmap bitmap = IMGprofile.getDrawingCache();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();
                    // The upload runs asynchronously and the database write below starts without
                    // waiting for it, so text and picture can succeed or fail separately.
                    UploadTask uploadTask = mountainsRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                            Toast.makeText(getActivity(), "Something went wrong with upload", Toast.LENGTH_LONG).show();

                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(getActivity(), "Succesfuly updated", Toast.LENGTH_LONG).show();
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        }
                    });
                    Map details = new HashMap();
                    details.put("Username",Username);
                    details.put("Discription",Discription);
                    // updateChildren changes only these two keys under Main/Motorazy/<uid>,
                    // leaving any other children of that node in place.
                    Admin_Database.child("Motorazy").child(user_id).updateChildren(details);
                    // Clears any message that came in through the "Msg" argument.
                    error.setText(null);

                }
            }
        });



        return rootView;
    }
    /**
     * One-shot read of Main whose result both refills the profile fields and replaces the
     * RecyclerView adapter; called from onCreateView and on every pull-to-refresh.
     */
    public void refresh(){
        Admin_Database.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Pdisc and Pimg are not cleared here because they are cleared per post below.
                FPost.clear();
                Postkey.clear();
                User_disc.clear();
                // Each child of Main/Motorazy that has a Username overwrites the fields and Mid,
                // so when several qualify the last one in key order wins.
                for (DataSnapshot dataSnapshot1 : dataSnapshot.child("Motorazy").getChildren()) {

                    if (dataSnapshot1.child("Username").exists()) {
                        Mid = dataSnapshot1.getKey();
                        ETusername.setText(dataSnapshot1.child("Username").getValue(String.class));
                        ETdiscription.setText(dataSnapshot1.child("Discription").getValue(String.class));

                        storage = FirebaseStorage.getInstance();
                        storageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/");
                        storageRef = storageRef.child(Mid + ".jpg");
                        // getBytes fails for files larger than this limit of 1048576 bytes, and
                        // the image then stays as it was.
                        final long ONE_MEGABYTE = 1024 * 1024;
                        storageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                // Runs only after the download completes, which can be after the
                                // posts are already on screen.
                                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                IMGprofile.setImageBitmap(bitmap);
                            }
                        });

                    }
                }
                // An admin's name comes from the field the loop just filled; any other user's
                // comes from Main/Users/<uid>/Username, which is null when that node is absent.
                if (USER.equals("ADMIN")) {
                    username = ETusername.getText().toString();
                } else {
                    username = dataSnapshot.child("Users").child(user_id).child("Username").getValue(String.class);
                }

                // Posts are read from Main/Motorazy/Post/<Mid>, using the Mid left by the loop
                // above; there are none while no admin has saved a name.
                if (Mid != null) for (DataSnapshot SingleSnapshot : dataSnapshot.child("Motorazy").child("Post").child(Mid).getChildren()) {
                    // Each post reuses Pdisc and Pimg and stores them as strings, so the adapter
                    // gets text such as "[Hello, abc]" for a post with Discription "Hello" under
                    // Mid "abc", and "[u0, u1]" for two images.
                    Pdisc.clear();
                    Postkey.add(SingleSnapshot.getKey());
                    Pdisc.add(SingleSnapshot.child("Discription").getValue().toString());
                    Pdisc.add(Mid);

                    // Images are read by the keys "0" to count-1, so they must sit under
                    // consecutive numeric keys.
                    int imgcount = (int) SingleSnapshot.child("Images").getChildrenCount();
                    Pimg.clear();
                    for (int j = 0; j < imgcount; j++)
                        Pimg.add(SingleSnapshot.child("Images").child(String.valueOf(j)).getValue().toString());

                    FPost.add(String.valueOf(Pimg));
                    User_disc.add(String.valueOf(Pdisc));

                }
                // With no posts the heading turns red; otherwise the colour saved in onCreateView
                // comes back.
                if (FPost.isEmpty()){
                    Heading.setText("No posts to show");
                    Heading.setTextColor(Color.RED);
                }
                else {
                    Heading.setText(R.string.posts);
                    Heading.setTextColor(HeadingColor);
                }
                // All three lists are reversed together to keep their indexes aligned; since
                // snapshot children come in key order, the post with the last key is shown first.
                Collections.reverse(FPost);
                Collections.reverse(Postkey);
                Collections.reverse(User_disc);
                // A new adapter is built on every refresh rather than updating the previous one.
                PPRecycler.setAdapter(new list_of_post(getContext(), FPost, Postkey, user_id,User_disc,username,USER,FLAG));


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied read only prints the error code; the screen keeps its
                // previous content.
                System.out.println("The read failed: " + databaseError.getCode());
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Any OK result, whatever its request code, is treated as the gallery pick; a cancelled
        // pick shows a toast and leaves IMGprofile unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                final Uri imageUri = data.getData();
                // The picker returns a content URI, so the image is read through the content
                // resolver rather than as a file path.
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // Only the displayed image changes here; nothing is uploaded until the save button
                // is pressed.
                IMGprofile.setImageBitmap(selectedImage);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycling the rows releases their listeners.
        PPRecycler.setAdapter(null);
    }

    public boolean isOnline() {
        // Returns false with a toast when there is no active network, or it is not connected or
        // not available.
        ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(getContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            Toast.makeText(getContext(), "No Internet connection!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
