/*
 * Shows the signed-in user's profile: name, description, avatar and a list of that user's own
 * posts, all read from Firebase. onCreateView wires the views, downloads the avatar once and calls
 * refresh, whose value listener on the Main node fills the text fields and rebuilds the post list
 * on every data change. The edit button unlocks the fields and the image picker, and
 * onActivityResult puts a picked image into the avatar view. Save then uploads whatever the avatar
 * view shows and merges the name and description into the user's node. The listener is dropped on
 * each refresh and in onDestroyView.
 */
package com.obridex.motorazy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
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

public class Profile extends Fragment{
    /**
     * Pdisc, Postkey and FPost are parallel lists: index i of each describes the same post, and
     * they are rebuilt together and reversed together in refresh.
     */
    ArrayList<String> Pdisc=new ArrayList<>();
    ArrayList<String> Pimg=new ArrayList<>();
    ArrayList<String> Postkey=new ArrayList<>();
    /**
     * Each entry is the string form of one post's image list, such as "[a, b]" for a post with two
     * image names.
     */
    ArrayList<String> FPost=new ArrayList<>();
    InterstitialAd mInterstitialAd3;
    String user_id;
    TextView error,Heading;
    ColorStateList HeadingColor;
    FirebaseAuth auth;
    /**
     * Request code passed with the gallery pick intent, so the picked image comes back through
     * onActivityResult.
     */
    private static final int RESULT_LOAD_IMG = 101;
    DatabaseReference current_user_db;
    ValueEventListener ProfileListener;
    StorageReference storageRef;
    FirebaseStorage storage;
    Button BTNselectprofile,BTNeditdetail, BTNeditdetailok;
    EditText ETusername,ETdiscription;
    ImageView IMGprofile;
    RecyclerView PPRecycler;
    SwipeRefreshLayout Refresher;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        Refresher=(SwipeRefreshLayout)rootView.findViewById(R.id.pullrefresh);
        // refresh only re-registers the listener and data arrives asynchronously, so the spinner
        // is stopped at once rather than when new data lands.
        Refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refresh();
                Refresher.setRefreshing(false);
            }
        });
        // Shows a toast when there is no usable network; the layout still builds either way.
        isOnline();
        error = (TextView) rootView.findViewById(R.id.error);
        Bundle bundle = this.getArguments();
        // When arguments are given they must carry a "Msg" entry, whose text is shown in the error
        // view.
        if (bundle != null) {
            String msg=bundle.get("Msg").toString();
            error.setText(msg);
        }

        MobileAds.initialize(getActivity(),"YOUR_ADMOB_APP_ID");
        mInterstitialAd3 = new InterstitialAd(getContext());

        mInterstitialAd3.setAdUnitId("YOUR_PROFILE_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd3.loadAd(new AdRequest.Builder().build());
        if (mInterstitialAd3.isLoaded()) {
            mInterstitialAd3.show();
        }
        // The screen expects a signed-in user: this id keys the user node, the post node and the
        // avatar file name.
        user_id=FirebaseAuth.getInstance().getUid();
        current_user_db=FirebaseDatabase.getInstance().getReference().child("Main");
        BTNselectprofile=(Button)rootView.findViewById(R.id.btnselectprofile);
        BTNeditdetail=(Button)rootView.findViewById(R.id.btneditinfo);
        BTNeditdetailok=(Button)rootView.findViewById(R.id.btnsaveinfo);
        ETusername=(EditText)rootView.findViewById(R.id.etUsername);
        Heading=(TextView)rootView.findViewById(R.id.postheading);
        // The layout's original heading colours are kept so refresh can restore them after a red
        // "no posts" state.
        HeadingColor=Heading.getTextColors();
        ETdiscription=(EditText)rootView.findViewById(R.id.etDisc);
        IMGprofile=(ImageView)rootView.findViewById(R.id.imageprofile);
        PPRecycler=(RecyclerView)rootView.findViewById(R.id.Profilerecycler);
        PPRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the post list hands scrolling to its parent instead of
        // scrolling on its own.
        PPRecycler.setNestedScrollingEnabled(false);
        storage=FirebaseStorage.getInstance();
        // The avatar object is named after the user id plus ".jpg" in the images folder of the
        // bucket in the URL.
        storageRef=storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child((user_id)+".jpg");

        // 1024 × 1024 = 1,048,576 bytes; the Storage download fails for a larger object, and with
        // no failure listener the view keeps its layout image.
        final long ONE_MEGABYTE = 1024 * 1024;
        storageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                IMGprofile.setImageBitmap(bitmap);
            }
        });


        refresh();
        // Enters edit mode: unlocks both fields, shows the picture and save buttons and hides the
        // edit button.
        BTNeditdetail.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        ETdiscription.setEnabled(true);
                        BTNselectprofile.setVisibility(View.VISIBLE);
                        ETusername.setEnabled(true);
                        BTNeditdetail.setVisibility(View.INVISIBLE);
                        BTNeditdetailok.setVisibility(View.VISIBLE);
                    }
                }
        );
        BTNselectprofile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMG);
                    }
                }
        );
        // Checks the name first and then the description, so only the first empty field is flagged
        // and nothing is saved until both have text.
        BTNeditdetailok.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        if(ETusername.getText().toString().isEmpty())
                        {ETusername.setError("Please Enter Name");}
                        else if (ETdiscription.getText().toString().isEmpty())
                        {ETdiscription.setError("Please Discribe Yourself");}
                        else{
                            String Discription=ETdiscription.getText().toString();
                            String Username=ETusername.getText().toString();
                            // The screen returns to view mode straight away, before the upload or
                            // the database write finishes.
                            ETdiscription.setEnabled(false);
                            ETusername.setEnabled(false);
                            BTNeditdetail.setVisibility(View.VISIBLE);
                            BTNeditdetailok.setVisibility(View.INVISIBLE);
                            BTNselectprofile.setVisibility(View.INVISIBLE);
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            StorageReference storageRef =storage.getReference();
                            // The upload goes to images/<user id>.jpg under the default bucket's
                            // root reference.
                            StorageReference mountainsRef = storageRef.child("images/"+user_id+".jpg");
                            IMGprofile.setDrawingCacheEnabled(true);
                            IMGprofile.buildDrawingCache();
                            // The drawing cache holds the avatar as the view renders it, so the
                            // upload is the displayed image, whether newly picked or the one
                            // downloaded earlier, at the view's size.
                            Bitmap bitmap = IMGprofile.getDrawingCache();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG at quality 100 is the least lossy setting the JPEG compressor
                            // offers.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] data = baos.toByteArray();
                            UploadTask uploadTask = mountainsRef.putBytes(data);
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    Toast.makeText(getActivity(), "Something went wrong with upload", Toast.LENGTH_LONG).show();
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Toast.makeText(getActivity(), "Succesfuly updated", Toast.LENGTH_LONG).show();
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                }
                            });

                            Map<String, Object> details = new HashMap<>();//Store data InCurrent_User_DataBase
                            details.put("Username", Username);
                            details.put("Discription", Discription);
                            // updateChildren writes only the Username and Discription keys,
                            // leaving any other children of the user node in place; the listener
                            // in refresh then sees the change.
                            current_user_db.child("Users").child(user_id).updateChildren(details);
                            error.setText(null);
                        }
                    }
                }
        );

        return rootView;
    }
    /**
     * Listens on the whole "Main" node, firing on every change beneath it. Each call replaces the
     * listener of the call before, and onDestroyView removes it.
     */
    public void refresh() {
        if (mInterstitialAd3.isLoaded()) {
            mInterstitialAd3.show();
        }
        if (ProfileListener != null) current_user_db.removeEventListener(ProfileListener);
        ProfileListener = current_user_db.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A user without a node keeps whatever the fields already show.
                if(dataSnapshot.child("Users").child(user_id).hasChildren()){
                    ETusername.setText(dataSnapshot.child("Users").child(user_id).child("Username").getValue(String.class));
                    ETdiscription.setText(dataSnapshot.child("Users").child(user_id).child("Discription").getValue(String.class));
                }
                // All three lists are emptied on each callback, so every change lists each post once.
                FPost.clear();
                Postkey.clear();
                Pdisc.clear();
                for (DataSnapshot snapshot : dataSnapshot.child("Post").child(user_id).getChildren()) {
                    Postkey.add(snapshot.getKey());
                    // Every post must have a Discription value, because toString is called on it
                    // directly.
                    Pdisc.add(snapshot.child("Discription").getValue().toString());
                    // Images are read by the keys "0" up to count − 1; for three image children
                    // the loop reads "0", "1" and "2".
                    int totalposts = (int) snapshot.child("Images").getChildrenCount();
                    // Pimg is reused per post; clearing it here keeps one post's images out of the
                    // next post's entry.
                    Pimg.clear();
                    for (int X = 0; X < totalposts; X++) {
                        Pimg.add(snapshot.child("Images").child(String.valueOf(X)).getValue().toString());
                    }
                    FPost.add(String.valueOf(Pimg));
                }
                // An empty post list turns the heading red with a notice; otherwise the string
                // resource and the original colours come back.
                if(FPost.isEmpty()){
                    Heading.setText("No posts to show");
                    Heading.setTextColor(Color.RED);
                }
                else {
                    Heading.setText(R.string.posts);
                    Heading.setTextColor(HeadingColor);
                }
                // Snapshot children arrive in key order, so reversing puts the last key first; all
                // three lists are reversed so their indices stay aligned.
                Collections.reverse(FPost);
                Collections.reverse(Postkey);
                Collections.reverse(Pdisc);

                // A new adapter is set on every callback, so each change redraws the whole list.
                PPRecycler.setAdapter(new List_of_Profile(getContext(), FPost, Postkey, user_id, Pdisc, ETusername.getText().toString(), ETusername.getText().toString()));
            }
            @Override
            public void onCancelled(DatabaseError error) {
                System.out.println("The read failed: " + error.getCode());
            }
        });


    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            try {
                final Uri imageUri = data.getData();
                // The picked image is decoded from the content URI and only shown; it is uploaded
                // later, when save reads the view's drawing cache.
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                IMGprofile.setImageBitmap(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(getActivity(), "You haven't picked Image",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed so no callback touches the views after they are gone.
        if (ProfileListener != null) current_user_db.removeEventListener(ProfileListener);
        // Recycling the rows releases their listeners.
        PPRecycler.setAdapter(null);
    }

    /**
     * Returns false, and shows a toast, when there is no active network or it is not both
     * connected and available; otherwise true.
     */
    public boolean isOnline() {
        boolean status=true;
        ConnectivityManager cm =
                (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
        }
        else{
            status=false;
            Toast.makeText(getContext(),"No Internet connection!", Toast.LENGTH_LONG).show();
        }
        return status;
    }
}
