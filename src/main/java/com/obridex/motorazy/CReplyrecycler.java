/*
 * Shows a list of replies from four parallel lists (names, texts, author ids, times), all indexed
 * by row position, with the text list setting the row count. Each bind fills the text views, loads
 * the author's avatar from Cloud Storage, and attaches a live listener on the replies node. That
 * listener rebuilds the reply keys and author ids and shows a delete button on the current user's
 * own replies. A confirmed delete removes the child whose key sits at the row's position. Each
 * holder keeps its listener, so a rebind or recycle removes it first.
 */
package com.obridex.motorazy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CReplyrecycler extends RecyclerView.Adapter<CReplyrecycler.classViewHolder> {
    /**
     * The constructor stores the caller's lists themselves, not copies; Rkey and Ruid are filled
     * only by the replies listeners.
     */
    ArrayList<String> Rname= new ArrayList<>();
    ArrayList<String> Rcmnt= new ArrayList<>();
    ArrayList<String> Rid= new ArrayList<>();
    ArrayList<String> Rtime= new ArrayList<>();
    ArrayList<String> Rkey= new ArrayList<>();
    ArrayList<String> Ruid= new ArrayList<>();
    StorageReference IstorageRef;
    FirebaseStorage storage;
    DatabaseReference Cmntref;
    Context context;
    FirebaseAuth auth;
    String user_id;

    /**
     * rname, rid and rtime need at least as many entries as rcmnt, because getItemCount uses
     * rcmnt's size for every row.
     */
    public CReplyrecycler(Context ctx, ArrayList<String> rname, ArrayList<String> rcmnt, ArrayList<String> rid, ArrayList<String> rtime, DatabaseReference cmntref) {
        Rcmnt = rcmnt;
        Rid = rid;
        Rname = rname;
        Rtime = rtime;
        context=ctx;
        Cmntref = cmntref;
    }

    @NonNull
    @Override
    public classViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false);
        return new classViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {
        holder.Reply.setText(Rcmnt.get(position));
        holder.Name.setText(Rname.get(position));
        holder.Time.setText(Rtime.get(position));
        storage = FirebaseStorage.getInstance();
        // The avatar path is images/<author id>.jpg in a fixed bucket.
        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(Rid.get(position) + ".jpg");
        // getBytes fails for files over 1,048,576 bytes, and then the grey placeholder stays.
        final long ONE_MEGABYTE = 1024 * 1024;
        // Set before the download so a recycled row does not keep the previous author's picture
        // while loading.
        holder.Cmntprofile.setImageResource(R.color.Grey);
        IstorageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A late download for a row that now shows another reply is dropped.
                if (holder.getAdapterPosition() != position) return;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                holder.Cmntprofile.setImageBitmap(bitmap);
            }
        });
        user_id = FirebaseAuth.getInstance().getUid();
        final String author = Rid.get(position);
        // This rebuilds Rkey and Ruid from every child of Cmntref that has children of its own.
        // Plain value children are skipped. The holder keeps one such listener, for its current
        // reply.
        onViewRecycled(holder);
        holder.RepliesListener = Cmntref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Rkey.clear();
                Ruid.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot.hasChildren()) {
                        Rkey.add(snapshot.getKey().toString());
                        Ruid.add(snapshot.child("ID").getValue().toString());
                    }
                }
                // The delete button appears only on the current user's own replies.
                if(author.equals(user_id)) {
                    holder.BTNreplydelete.setVisibility(View.VISIBLE);
                    holder.BTNreplydelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog myQuittingDialogBox = new AlertDialog.Builder(context).setTitle("Delete").setMessage("Are you Sure?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // position indexes Rkey, so row order must match the order of
                                    // Cmntref's children that have children.
                                    Cmntref.child(Rkey.get(position)).removeValue();
                                }}).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }}).create();
                            myQuittingDialogBox.show();
                        }
                    });
                } else {
                    holder.BTNreplydelete.setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull classViewHolder holder) {
        // RepliesListener is null for a holder that was never bound.
        if (holder.RepliesListener != null) Cmntref.removeEventListener(holder.RepliesListener);
    }

    @Override
    public int getItemCount() {
        // Row count follows the reply texts only.
        return Rcmnt.size();
    }

    /**
     * Holds one reply row's views plus the replies listener attached at its latest bind.
     */
    public class classViewHolder extends RecyclerView.ViewHolder {
        CircleImageView Cmntprofile;
        TextView Name,Reply,Time;
        Button BTNreplydelete;
        ValueEventListener RepliesListener;
        public classViewHolder(View itemView) {
            super(itemView);
            Cmntprofile = (CircleImageView) itemView.findViewById(R.id.replyprofile);
            Name = (TextView) itemView.findViewById(R.id.replyname);
            Reply = (TextView) itemView.findViewById(R.id.replytext);
            Time = (TextView) itemView.findViewById(R.id.replytime);
            BTNreplydelete = (Button) itemView.findViewById(R.id.repdelete);
        }
    }
}
