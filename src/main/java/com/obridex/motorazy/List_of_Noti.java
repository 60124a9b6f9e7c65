/*
 * Shows the signed-in user's notifications as rows in a RecyclerView. The caller passes parallel
 * lists, and each bind reads them at one position to set the text and time, load the sender's
 * picture from Firebase Storage, and read the notification's database node to shade rows not yet
 * visited. Tapping a row marks it visited, reads the node's Post and ID children again, and swaps
 * in a Home fragment with those values and USER as arguments. The row count comes from ID, so the
 * other lists must be at least as long.
 */
package com.obridex.motorazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class List_of_Noti extends RecyclerView.Adapter<List_of_Noti.classViewHolder>{
    Context context;
    /**
     * The six lists are parallel: index i in each describes the same notification, and Key holds
     * its child name under the user's Notification node.
     */
    ArrayList<String>Key=new ArrayList<>();
    ArrayList<String>ID=new ArrayList<>();
    ArrayList<String>Name=new ArrayList<>();
    ArrayList<String>Post=new ArrayList<>();
    ArrayList<String>Time=new ArrayList<>();
    ArrayList<String>Type=new ArrayList<>();
    /**
     * Reassigned on every bind and used only within that bind, so rows share no image state
     * through these fields.
     */
    StorageReference IstorageRef;
    FirebaseStorage storage;
    FirebaseAuth auth;
    /**
     * Overwritten on each tap, then copied into the bundle inside the same callback.
     */
    String PostID;
    String UID;
    String USER=null;
    /**
     * Holds the caller's lists by reference, so later changes to them show up here once the
     * adapter is notified.
     */
    public List_of_Noti(Context c, ArrayList<String> k, ArrayList<String> d, ArrayList<String> n, ArrayList<String> p, ArrayList<String> t, ArrayList<String> ti,String u){
        this.Key=k;
        this.ID=d;
        this.Name=n;
        this.Post=p;
        this.Time=t;
        this.Type=ti;
        this.context=c;
        this.USER = u;
    }
    @NonNull
    @Override
    public classViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_noti,parent,false);
        classViewHolder holder1=new classViewHolder(view);
        return holder1;
    }


    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {

        // The path is Notification/<current user>/<key>; the visited read, the click write and the
        // click read all use this one reference.
        String user_id=FirebaseAuth.getInstance().getUid();
        final   DatabaseReference NotiRef= FirebaseDatabase.getInstance().getReference().child("Notification").child(user_id).child(Key.get(position));
        holder.TVnotitime.setText(Time.get(position));

        // Only "Like" and "Reply" get their own wording; any other type gets the comment wording,
        // so Name "Ko" with Type "Reply" reads "Ko Replied to your Comment".
        if(Type.get(position).equals("Like")){
            holder.TVnotitext.setText(Name.get(position)+" Like your Post");
        }
        else{
            if(Type.get(position).equals("Reply")){
                holder.TVnotitext.setText(Name.get(position)+" Replied to your Comment");
            }
            else{
                holder.TVnotitext.setText(Name.get(position)+" Comment on your Post");
            }
        }

        // The picture file name is the sender's ID plus ".jpg" under the images folder.
        storage= FirebaseStorage.getInstance();
        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").
                child(ID.get(position)+".jpg");
        // 1024 * 1024 = 1,048,576 bytes. A larger image makes the download fail, and because only
        // the success path sets an image, the holder keeps the grey placeholder it starts from.
        final long ONE_MEGABYTE = 1024 * 1024;
        // Cleared first so a recycled row does not show the previous sender's picture while the
        // download runs.
        holder.Notiprofile.setImageResource(R.color.Grey);
        IstorageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A late download for a row that now shows another sender is dropped.
                if (holder.getAdapterPosition() != position) return;
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                holder.Notiprofile.setImageBitmap(bmp);
            }
        });
        // A recycled row may still be white, so each row starts unvisited.
        holder.NotiItem.setBackgroundResource(R.color.notiUnvisited);
        // Only the first snapshot decides whether the item is shown as already visited, so it is
        // read once.
        NotiRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The same stale-row check as the image download, since this callback is also
                // asynchronous.
                if(holder.getAdapterPosition() == position){
                    // Only the string "yes" counts as visited; a missing child or any other value
                    // leaves the unvisited colour set above.
                    if(dataSnapshot.hasChild("Visited") && dataSnapshot.child("Visited").getValue().toString().equals("yes")){
                        holder.NotiItem.setBackgroundColor(Color.WHITE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        holder.NotiItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the row white at once and stores "yes", so later binds read it as visited.
                holder.NotiItem.setBackgroundColor(Color.WHITE);
                NotiRef.child("Visited").setValue("yes");
                // The target post and sender come from the database node, not from the Post and ID
                // lists.
                NotiRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                            PostID=dataSnapshot.child("Post").getValue().toString();
                            UID=dataSnapshot.child("ID").getValue().toString();
                        Bundle bundle1 =  new Bundle();
                        bundle1.putString("FLAG", "NOTI" );
                        bundle1.putString("PID", PostID);
                        bundle1.putString("UID", UID);
                        bundle1.putString("USER", USER);
                        // The row's context must be an AppCompatActivity whose layout holds
                        // noticonatiner; addToBackStack lets Back return to this list.
                        AppCompatActivity activity = (AppCompatActivity) view.getContext();
                        Home myFragment = new Home();
                        myFragment.setArguments(bundle1);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.noticonatiner, myFragment).addToBackStack(null).commit();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        // Only ID's size sets the row count.
        return ID.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not search the layout
     * again.
     */
    public class classViewHolder extends RecyclerView.ViewHolder {
        TextView TVnotitext,TVnotitime;
        LinearLayout NotiItem;
        CircleImageView Notiprofile;
        public classViewHolder(View itemView) {
            super(itemView);
            TVnotitext=itemView.findViewById(R.id.notitext);
            TVnotitime=itemView.findViewById(R.id.notitime);
            Notiprofile=itemView.findViewById(R.id.notiprofile);
            NotiItem=itemView.findViewById(R.id.notiitem);
        }
    }

}
