/*
 * Adapter that shows one comment per row for a post, built from parallel lists the caller fills so
 * that index i of every list describes the same comment. Each bound row downloads its author's
 * profile picture from Firebase Storage. It also keeps a live Realtime Database listener on its
 * comment node, which updates the reply count and shows a delete button only to the comment's
 * author. Tapping reply opens a full-screen dialog: its own listener lists the replies through
 * CReplyrecycler, and its send button pushes a reply under the comment plus a notification under
 * the ref passed in. Listeners are detached when a row is recycled or rebound, and when the dialog
 * is dismissed.
 */
package com.obridex.motorazy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CommentRecycler extends RecyclerView.Adapter<CommentRecycler.classViewHolder> {

    /**
     * Parallel per-comment lists of author name, text, time, author ID and comment key, all read
     * at the same position; the constructor replaces these empty lists with the caller's.
     */
    ArrayList<String> Cname = new ArrayList<>();
    ArrayList<String> Ccmnt = new ArrayList<>();
    ArrayList<String> Ctime = new ArrayList<>();
    ArrayList<String> Cid = new ArrayList<>();
    ArrayList<String> Cmntid = new ArrayList<>();
    ArrayList<String> Rkey=new ArrayList<>();
    Context context;
    String Postkey;
    String user_id;
    String Cusername;
    FirebaseAuth auth;
    StorageReference IstorageRef;
    FirebaseStorage storage;
    /**
     * Cmntref is overwritten on every bind and every dialog open, so it only holds the ref set
     * last; refnoti is the notification parent supplied by the caller.
     */
    DatabaseReference Cmntref,refnoti;
    /**
     * Views of the most recently opened reply dialog; opening another dialog replaces them.
     */
    RecyclerView ReplyRecycler;
    Button BTNreply;
    EditText ETreply;

    /**
     * Stores references to the caller's lists without copying them, so later changes the caller
     * makes to those lists are seen on the next bind.
     */
    public CommentRecycler(Context ctx, String cusername, ArrayList<String> cname, ArrayList<String> ccmnt, ArrayList<String> cid, ArrayList<String> ctime, ArrayList<String> cmntid, String postkey, DatabaseReference nref) {
        Cname = cname;
        Cid = cid;
        context = ctx;
        Ccmnt = ccmnt;
        Ctime = ctime;
        Cmntid = cmntid;
        Postkey = postkey;
        refnoti = nref;
        Cusername = cusername;
    }


    @NonNull
    @Override
    public classViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.comments_item, parent, false);
        return new classViewHolder(view);

    }

    public class classViewHolder extends RecyclerView.ViewHolder {
        CircleImageView Cmntprofile;
        TextView Name;
        TextView Comment;
        TextView Time;
        TextView Countreply;
        TextView Reply;
        Button CmntDelete;
        DatabaseReference CommentRef;
        ValueEventListener CommentListener;

        public classViewHolder(View itemView) {
            super(itemView);
            Cmntprofile = (CircleImageView) itemView.findViewById(R.id.cmntprofile);
            CmntDelete=(Button)itemView.findViewById(R.id.cmntdelete);
            Name = (TextView) itemView.findViewById(R.id.cmntname);
            Comment = (TextView) itemView.findViewById(R.id.cmnttext);
            Time = (TextView) itemView.findViewById(R.id.cmnttime);
            Countreply=(TextView)itemView.findViewById(R.id.replycount);
            Reply=(TextView)itemView.findViewById(R.id.tvreply);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {

        // Pattern gives day, short month name, four-digit year and a 12-hour clock with an AM/PM
        // marker. Each reply is stamped when it is sent.
        final DateFormat date = new SimpleDateFormat("dd MMM yyyy hh:mm a");

        // A static call made through the field; the current user's ID decides delete visibility
        // below and is written into each reply and notification.
        user_id = auth.getInstance().getUid();

        holder.Comment.setText(Ccmnt.get(position));
        holder.Name.setText(Cname.get(position));
        holder.Time.setText(Ctime.get(position));

                 // Cmntref is one field shared by every row. The listener below uses its
                 // snapshot's own ref, and the reply dialog keeps its own copy when it opens.
                 Cmntref = FirebaseDatabase.getInstance().getReference().child("Comments").child(Postkey).child(Cmntid.get(position));

        //        GETTING PROFILE IMAGE FROM THE STORAGE/////////
        storage = FirebaseStorage.getInstance();
        // Profile pictures are stored under the author's ID plus ".jpg", so the ID from Cid
        // locates the file.
        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(Cid.get(position) + ".jpg");
        // Downloads larger than 1024 * 1024 = 1,048,576 bytes fail, so no picture is shown for
        // them and the grey placeholder stays.
        final long ONE_MEGABYTE = 1024 * 1024;
        // Reset to grey first so a recycled row does not show the previous author's picture while
        // the download runs.
        holder.Cmntprofile.setImageResource(R.color.Grey);
        IstorageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A late download for a row that now shows another comment is dropped.
                if (holder.getAdapterPosition() != position) return;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                holder.Cmntprofile.setImageBitmap(bitmap);
            }
        });

        // A comment node holds its own plain fields plus one pushed child per reply, so this fires
        // again whenever a reply is added or removed. The holder keeps one such listener, for its
        // current comment.
        onViewRecycled(holder);
        // The onViewRecycled call just before this detaches the listener left from the row's
        // previous comment; the ref and listener are then stored together so they can be removed
        // as a pair.
        holder.CommentRef = Cmntref;
        holder.CommentListener = Cmntref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // the comment itself may have been removed
                if (!dataSnapshot.child("ID").exists()) {
                    return;
                }
                // chk holds only the comment author's ID; count gets one entry per reply.
                ArrayList<String>count=new ArrayList<>();
                ArrayList<String>chk=new ArrayList<>();
                chk.add(dataSnapshot.child("ID").getValue().toString());

                // Plain fields are leaf values with no children, while each pushed reply is a node
                // with its own fields, so only replies pass hasChildren. Example: a comment node
                // with ID and other plain fields plus two pushed replies gives c = 2 and the text
                // "2 Replies".
                for (DataSnapshot data:dataSnapshot.getChildren()) {
                    if (data.hasChildren()){
                    count.add(data.child("ID").getValue().toString());}
                }

                int c=count.size();
                // No replies clears the label, so a recycled row does not keep an old count.
                if (c==0){
                    holder.Countreply.setText("");
                }
                else{
                holder.Countreply.setText(String.valueOf(count.size()) + " Replies");}
                // Only the comment's author sees the button; others get GONE explicitly because
                // the row may have shown the button for a previous comment.
                if (chk.contains(user_id)){
                    holder.CmntDelete.setVisibility(View.VISIBLE);
                    holder.CmntDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog myQuittingDialogBox =
                                    new AlertDialog.Builder(context)
                                            .setTitle("Delete")
                                            .setMessage("Are you Sure?")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Removing the comment node also removes every reply
                                                    // stored under it; the row's listener then fires
                                                    // without ID and returns early.
                                                    dataSnapshot.getRef().removeValue();
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create();
                            myQuittingDialogBox.show();
                        }
                    });


                } else {
                    holder.CmntDelete.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        holder.Reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog with fresh reply lists, so two dialogs never share
                // reply data.
                Dialog dialog=new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.comments);

                final ArrayList<String> Rname = new ArrayList<>();
                final ArrayList<String> Rcmnt = new ArrayList<>();
                final ArrayList<String> Rtime = new ArrayList<>();
                final ArrayList<String> Rid = new ArrayList<>();
                final ArrayList<String> Replyid=new ArrayList<>();


                ReplyRecycler=(RecyclerView)dialog.findViewById(R.id.cmntrecycler);
                BTNreply=(Button)dialog.findViewById(R.id.btncmnt);
                ETreply=(EditText)dialog.findViewById(R.id.etcmnt);
                // The dialog reuses the comments layout, so only the hint marks it as a reply box.
                ETreply.setHint("Write a reply...");
                ReplyRecycler.setLayoutManager(new LinearLayoutManager(context));

                Cmntref  = FirebaseDatabase.getInstance().getReference().child("Comments").child(Postkey).child(Cmntid.get(position));
                // Rows bound later reset the field, so the dialog keeps this comment's ref.
                final DatabaseReference replyRef = Cmntref;
                final ValueEventListener replyListener = replyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared because every change delivers the whole comment node, not just
                        // the new reply.
                        Rid.clear();Rname.clear();Rcmnt.clear();Rtime.clear();Replyid.clear();

                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            // The same hasChildren test as the row's count, so the dialog's list
                            // and the row's count agree; each reply supplies its ID, Name, Reply
                            // and Time fields.
                            if (data.hasChildren()){
                            Replyid.add(data.getKey().toString());
                            Rid.add(data.child("ID").getValue().toString());
                            Rname.add(data.child("Name").getValue().toString());
                            Rcmnt.add(data.child("Reply").getValue().toString());
                            Rtime.add(data.child("Time").getValue().toString());
                        }
                        }
                        // A new adapter on each change, sharing this comment's ref as the parent of
                        // the replies.
                        ReplyRecycler.setAdapter(new CReplyrecycler(context, Rname, Rcmnt, Rid, Rtime,replyRef));

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                BTNreply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String Reply = ETreply.getText().toString();

                        // Skips empty text and text that is exactly one space; anything else is
                        // sent as typed.
                        if (!(Reply.equals(""))&&!(Reply.equals(" "))) {
                            // One timestamp is shared by the reply and its notification.
                            final String Time = date.format(Calendar.getInstance().getTime());
                            Map cmnt = new HashMap<>();
                            cmnt.put("Name", Cusername);
                            cmnt.put("Reply", Reply);
                            cmnt.put("ID", user_id);
                            cmnt.put("Time", Time);
                            // push() gives each reply a unique child key under the comment, which
                            // is what makes it count as a reply in both listeners.
                            replyRef.push().setValue(cmnt);
                            // Cleared as soon as the write starts; the new reply appears through
                            // the dialog's listener rather than being added locally.
                            ETreply.setText(null);
                            Map noti = new HashMap<>();
                            noti.put("Name", Cusername);
                            noti.put("Post", Postkey);
                            noti.put("Time", Time);
                            noti.put("ID", user_id);
                            noti.put("Type","Reply");
                            noti.put("Visited", "no");
                            // The notification carries the post key, not the comment key, and
                            // starts as unvisited.
                            refnoti.push().setValue(noti);

                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Detaching here stops updates to a closed dialog; without it the listener
                        // would keep firing for the comment.
                        replyRef.removeEventListener(replyListener);
                        ReplyRecycler.setAdapter(null);
                    }
                });
                dialog.show();

            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull classViewHolder holder) {
        // Guarded because a holder bound for the first time has no listener yet; the ref and
        // listener were set together in onBindViewHolder.
        if (holder.CommentListener != null) holder.CommentRef.removeEventListener(holder.CommentListener);
    }

    @Override
    public int getItemCount() {
        // Cname sets the row count, so the other lists must be at least as long.
        return Cname.size();
    }
}
