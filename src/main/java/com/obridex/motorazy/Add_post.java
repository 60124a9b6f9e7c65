/*
 * Lets a signed-in user build a post: each gallery pick adds a file path to Images and redraws a
 * horizontal strip whose adapter shares that list, and the post button checks the form before post
 * runs. post uploads every picked image to storage at the same time. Only once every upload has
 * succeeded does it write the description and the image names under a new push key. It resets the
 * form straight away. The database branch is set in onCreateView from the USER argument and the
 * signed-in uid, so the fragment needs both before it is shown.
 */
package com.obridex.motorazy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a post: images picked from the gallery and a description, stored under
 * Main/Post/<uid>/<key>, or Main/Motorazy/Post/<uid>/<key> when USER is "ADMIN".
 */
public class Add_post extends Fragment {
    /**
     * Request code handed to the gallery pick; onActivityResult does not compare it with reqCode,
     * so every result it receives is handled as a pick.
     */
    private static final int RESULT_LOAD_IMG = 102;
    /**
     * Local file paths of the picked images, in the order they were picked.
     */
    ArrayList<String> Images = new ArrayList<>();
    /**
     * Only the USER value "ADMIN" changes the branch; user_id is the signed-in uid and is the last
     * step of the branch path.
     */
    String user_id, USER;
    DatabaseReference current_user_db;
    Button BTNselect, BTNpost;
    EditText ETdiscription;
    RecyclerView GalleryRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_post, container, false);
        USER = getArguments().getString("USER");
        user_id = FirebaseAuth.getInstance().getUid();
        current_user_db = FirebaseDatabase.getInstance().getReference().child("Main");
        if (USER.equals("ADMIN")) {
            current_user_db = current_user_db.child("Motorazy");
        }
        // For uid U the branch is Main/Post/U, or Main/Motorazy/Post/U for ADMIN, so the Motorazy
        // step has to be added before Post.
        current_user_db = current_user_db.child("Post").child(user_id);
        BTNselect = (Button) rootView.findViewById(R.id.btnselectimage);
        BTNpost = (Button) rootView.findViewById(R.id.btnpost);
        ETdiscription = (EditText) rootView.findViewById(R.id.etpostdisc);
        GalleryRecycler = (RecyclerView) rootView.findViewById(R.id.galleryrecycler);
        GalleryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter holds the same Images list, so adding to it or clearing it needs only
        // notifyDataSetChanged to redraw the strip.
        GalleryRecycler.setAdapter(new SlidingImageAdapter(getContext(), Images, "GALLERY"));

        BTNselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMG);
            }
        });
        BTNpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Discription = ETdiscription.getText().toString();
                // Images are checked before the description, so with neither given only the select
                // button shows an error. A description of only spaces counts as empty, but the
                // untrimmed text is what gets posted.
                if (Images.isEmpty()) {
                    BTNselect.setError("Please Select an Image");
                } else if (Discription.trim().isEmpty()) {
                    ETdiscription.setError("Please Discribe your Post");
                } else {
                    post(Discription);
                }
            }
        });
        return rootView;
    }

    /**
     * Uploads each image as images/<key><index>.jpg, then writes the post. The names hold no
     * spaces or commas, since the rows split the image list on commas.
     */
    void post(String Discription) {
        // push() makes the key on the device, so it is known before any upload and can name the
        // image files. Nothing is written at postRef until setValue runs later.
        final DatabaseReference postRef = current_user_db.push();
        String key = postRef.getKey();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        final Map<String, Object> images = new HashMap<>();
        ArrayList<Task<?>> uploads = new ArrayList<>();
        for (int i = 0; i < Images.size(); i++) {
            // The index is added to the key, so a post with key K gets the files K0, K1, ... and
            // the image map {"0": K0, "1": K1}.
            String name = key + i;
            Bitmap bitmap = BitmapFactory.decodeFile(Images.get(i));
            // Large pictures are downsampled as the gallery strip does, so each stays within the
            // 1 MB that the readers download.
            if (bitmap.getAllocationByteCount() / 1024 > 150) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A 1000x1000 ARGB_8888 picture takes 4,000,000 bytes, about 3906 KB, which is
                // over 150, so it is decoded again with a sample size of 5. A 20x20 one takes
                // 1,600 bytes, 1 KB, and is kept as it is.
                options.inSampleSize = 5;
                bitmap = BitmapFactory.decodeFile(Images.get(i), options);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bytes are taken here, so clearing Images further down does not change what the
            // uploads send.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            uploads.add(storageRef.child("images/" + name + ".jpg").putBytes(baos.toByteArray()));
            images.put(String.valueOf(i), name);
        }
        final Map<String, Object> details = new HashMap<>();
        details.put("Discription", Discription);
        details.put("Images", images);
        // whenAll succeeds only when every upload does, so the post never names an image that
        // failed to store. If any upload fails, nothing is written at postRef and only the failure
        // toast shows.
        Tasks.whenAll(uploads).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                postRef.setValue(details);
                Toast.makeText(getActivity(), "Posted", Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(), "Something went wrong with upload", Toast.LENGTH_LONG).show();
            }
        });
        // The form is reset while the uploads are still running, whatever their outcome, so after
        // a failed post the images must be picked and the text typed again.
        Images.clear();
        ETdiscription.setText(null);
        GalleryRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Any other result, such as backing out of the picker, adds nothing and only shows the
        // toast.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            // Fallback path, used when the resolver gives no cursor or an empty one, as with a
            // file URI whose path already is the file.
            String path = imageUri.getPath();
            // A gallery entry names its file in the DATA column.
            Cursor cursor = getActivity().getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            // Each pick adds one path, so picking the same picture twice posts it twice, at two
            // indexes.
            Images.add(path);
            GalleryRecycler.getAdapter().notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    }
}
