/*
 * Turns two parallel lists of search results into clickable rows. Each row shows a name from one
 * list and a profile image loaded from Firebase Storage, using the id at the same index in the
 * other list. Tapping a row opens the signed-in user's own Profile fragment when the id matches
 * the current user id. Any other id opens a read-only, full-screen copy of the profile layout,
 * filled by a live listener on the database's Main node. That listener rebuilds the shared post
 * lists on each change and hands them to a new List_of_Profile adapter. Dismissing the dialog
 * removes the listener and clears that adapter.
 */
package com.obridex.motorazy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Collections;

public class List_of_Search extends RecyclerView.Adapter<List_of_Search.classViewHolder> {

    /**
     * User id per row, index-aligned with Fresult; each id names both the Users/Post nodes and the
     * image file. The constructor assigns the caller's list reference, so this adapter reads that
     * same list object.
     */
    ArrayList<String> Fimg = new ArrayList<String>();
    /**
     * Display names; its size is the row count, so Fimg must have at least as many entries or
     * binding a row throws.
     */
    ArrayList<String> Fresult= new ArrayList<String>();
    /**
     * Pdisc, Postkey and FPost are rebuilt together by the dialog listener and stay index-aligned
     * per post; Pimg holds one post's image names at a time.
     */
    ArrayList<String> Pdisc=new ArrayList<String>();
    ArrayList<String> Pimg=new ArrayList<String>();
    ArrayList<String> Postkey=new ArrayList<String>();
    ArrayList<String> FPost=new ArrayList<String>();

    StorageReference storageRef;
    /**
     * Dialog views, reassigned on every tap to the dialog just built.
     */
    TextView PostHeading;
    RecyclerView PPRecycler;
    FirebaseStorage storage;
    ImageView IMGprofile;
    Button BTNselectprofile,BTNeditdetailok,BTNeditdetail;
    DatabaseReference current_user_db;
    FirebaseAuth auth;
    EditText ETusername,ETdiscription;
    Context context;
    StorageReference IstorageRef;
    String user_id;


    /**
     * Argument order is names first, then ids, the reverse of the field declarations.
     */
    public List_of_Search(Context ctx,ArrayList<String> Fs, ArrayList<String> FI){

        Fimg=FI;
        Fresult=Fs;
        context=ctx;
    }

    @Override
    @NonNull
    public classViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_search,parent,false);
        return new classViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {

        holder.Searchname.setText(Fresult.get(position));
        storage = FirebaseStorage.getInstance();
        // The Fimg entry is used both as the user id and as the image file name under images/. The
        // download is capped at 1024*1024 = 1,048,576 bytes, and only success is handled, so a
        // larger or missing file leaves the grey placeholder, which a recycled row starts from.
        holder.Searchimg.setImageResource(R.color.Grey);
        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(Fimg.get(position)+".jpg");
        IstorageRef.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A late download for a row that now shows another user is dropped.
                if (holder.getAdapterPosition() != position) return;
                Bitmap bMapPro   = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);;
                holder.Searchimg.setImageBitmap(bMapPro);
            }
        });
        // Read on every bind; the click handler compares this value with the row's id.
        user_id = FirebaseAuth.getInstance().getUid();
        current_user_db= FirebaseDatabase.getInstance().getReference().child("Main");
        holder.SearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast requires the row's context to be an AppCompatActivity; the back stack
                // entry lets Back return to the search list.
                if(user_id.equals(Fimg.get(position))) {
                        AppCompatActivity activity = (AppCompatActivity) view.getContext();
                        Fragment myFragment = new Profile();
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment).addToBackStack(null).commit();
                    }
                    else
                {
                    // Reuses the fragment_profile layout inside a full-screen themed dialog
                    // instead of a fragment.
                    final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fragment_profile);
                    BTNselectprofile = (Button) dialog.findViewById(R.id.btnselectprofile);
                    BTNeditdetail = (Button) dialog.findViewById(R.id.btneditinfo);
                    BTNeditdetailok = (Button) dialog.findViewById(R.id.btnsaveinfo);
                    PostHeading = (TextView) dialog.findViewById(R.id.postheading);
                    ETusername = (EditText) dialog.findViewById(R.id.etUsername);
                    ETdiscription = (EditText) dialog.findViewById(R.id.etDisc);
                    IMGprofile = (ImageView) dialog.findViewById(R.id.imageprofile);
                    PPRecycler = (RecyclerView) dialog.findViewById(R.id.Profilerecycler);
                    PPRecycler.setLayoutManager(new LinearLayoutManager(context));
                    // Edit, save and image-select buttons are hidden, so this copy of the profile
                    // can't be changed.
                    BTNeditdetail.setVisibility(View.INVISIBLE);
                    BTNeditdetailok.setVisibility(View.INVISIBLE);
                    BTNselectprofile.setVisibility(View.INVISIBLE);
                    PostHeading.setText("Users Posts");
                    storage = FirebaseStorage.getInstance();
                    // Same path and 1 MiB cap as the row image; if the download fails, IMGprofile
                    // is left as the layout set it.
                    storageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/" ).child(Fimg.get(position)+".jpg");
                    storageRef.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            Bitmap bMapPro   = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);;
                            IMGprofile.setImageBitmap(bMapPro);
                        }
                    });
                    // The listener lives as long as the dialog.
                    final ValueEventListener profileListener = current_user_db.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Name and description are set only when the user node has children;
                            // otherwise the fields keep their layout defaults.
                            if(dataSnapshot.child("Users").child(Fimg.get(position)).hasChildren()){
                                ETusername.setText(dataSnapshot.child("Users").child(Fimg.get(position)).child("Username").getValue(String.class));
                                ETdiscription.setText(dataSnapshot.child("Users").child(Fimg.get(position)).child("Discription").getValue(String.class));}
                            // These lists are shared across taps and are emptied on each callback;
                            // only the open dialog's listener fills them.
                            FPost.clear();
                            Postkey.clear();
                            Pdisc.clear();
                            // Each child of Post/<id> is one post, visited in the order the
                            // snapshot gives.
                            for (DataSnapshot Post_child : dataSnapshot.child("Post").child(Fimg.get(position)).getChildren()) {
                                String key = Post_child.getKey();
                                Postkey.add(key);
                                Pdisc.add(Post_child.child("Discription").getValue().toString());
                                // Images are read as children keyed "0", "1" and so on up to the
                                // child count; for example, a count of 2 reads "0" and "1".
                                int count = (int) Post_child.child("Images").getChildrenCount();
                                Pimg.clear();
                                for(int i=0;i<count;i++){
                                    String Img_child = Post_child.child("Images").child(String.valueOf(i)).getValue().toString();
                                    Pimg.add(Img_child);
                                }
                                // String.valueOf gives the list's text form, so images a.jpg and
                                // b.jpg become "[a.jpg, b.jpg]", one string per post. Pimg is
                                // cleared per post, so each string holds only that post's images.
                                FPost.add(String.valueOf(Pimg));
                            }
                            // All three lists are reversed together so they stay aligned while the
                            // last post in snapshot order comes first; keys k1, k2, k3 become k3,
                            // k2, k1.
                            Collections.reverse(FPost);
                            Collections.reverse(Postkey);
                            Collections.reverse(Pdisc);
                            // Likes, comments and replies carry the viewer's own name (the admin's
                            // is under Motorazy); the rows show the viewed user's name.
                            DataSnapshot viewer = dataSnapshot.child("Users").child(user_id).hasChild("Username") ? dataSnapshot.child("Users").child(user_id) : dataSnapshot.child("Motorazy").child(user_id);
                            // A new adapter is set on each callback. ETusername is read after
                            // being set above, so it carries the viewed user's current name when
                            // that node exists.
                            PPRecycler.setAdapter(new List_of_Profile(context, FPost,Postkey,Fimg.get(position),Pdisc,viewer.child("Username").getValue(String.class),ETusername.getText().toString()));
                        }
                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A failed read closes the dialog, which runs the dismiss listener
                            // below.
                            System.out.println("The read failed: " + error.getCode());
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Pairs with the addValueEventListener call above; without it the
                            // listener would keep writing into the shared lists after the dialog
                            // closes.
                            current_user_db.removeEventListener(profileListener);
                            PPRecycler.setAdapter(null);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per name.
        return Fresult.size();
    }

    /**
     * Looks up the three row views once per inflated row so binding can reuse them.
     */
    public class classViewHolder extends RecyclerView.ViewHolder{
        TextView Searchname;
        ImageView Searchimg;
        LinearLayout SearchItem;

        public classViewHolder(View itemView) {
            super(itemView);
            Searchimg = (ImageView) itemView.findViewById(R.id.searchprofile);
            Searchname = (TextView) itemView.findViewById(R.id.searchname);
            SearchItem= (LinearLayout) itemView.findViewById(R.id.searchitem);
        }

    }

}
