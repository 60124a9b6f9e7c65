/*
 * Binds each feed post into a card: the entries of FPost, User_disc and Postkey at the same
 * position give the post's comma-joined image names, its "description, owner id" text and its
 * database key. Each bind shows the images in a nested horizontal list, loads the owner's profile
 * picture from Firebase Storage and listens to the database for the owner's name, the likes and
 * the comment count. Those three listeners are stored in the holder and removed by onViewRecycled,
 * which each bind also calls first, so a holder only follows the post it currently shows. Like,
 * comment and admin delete buttons write to the database directly; the fields refnoti, refliked
 * and refcmnt are overwritten by every bind, so click handlers work from local copies taken at
 * bind time.
 */
package com.obridex.motorazy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the post feed; one row per entry of FPost, with a per-holder listener map and a
 * one-item-per-fling snap helper on each row's image strip.
 */
public class list_of_post extends RecyclerView.Adapter<list_of_post.classViewHolder> {

    /**
     * Reassigned on every bind to the owner's profile picture, and again for each image during an
     * admin delete.
     */
    StorageReference IstorageRef;
    FirebaseStorage storage;

    /**
     * user_id and Cusername identify the signed-in user in likes, comments and notifications; USER
     * equal to "ADMIN" shows the delete button; FLAGU equal to "MOTORAZY" picks which post branch
     * a delete removes.
     */
    String  user_id, USER, Cusername,FLAGU;
    /**
     * reflike always points at the "Likes" root; the other three are re-pointed by each bind, so
     * they hold whatever row was bound last.
     */
    public DatabaseReference reflike, refnoti, refliked, refcmnt;

    /**
     * Views of the comment dialog, looked up again each time a dialog opens; they are shared by
     * the adapter, not owned by a row.
     */
    RecyclerView CmntRecycler;
    EditText ETcomment;
    Button BTNcomment;


    public Context context;
    /**
     * Scratch list refilled with a single FPost entry on each bind so its bracketed toString can
     * be turned back into plain text.
     */
    ArrayList<String> Postimg = new ArrayList<>();
    ArrayList<String> FPost = new ArrayList<>();
    ArrayList<String> Postkey = new ArrayList<>();
    /**
     * Scratch list used the same way as Postimg, for a single User_disc entry.
     */
    ArrayList<String> Iuser_disc = new ArrayList<>();
    ArrayList<String> Pdisc = new ArrayList<>();
    /**
     * Read by position alongside FPost and Postkey, so it needs at least as many entries as FPost.
     */
    ArrayList<String> User_disc ;

    /**
     * Passed to every SlidingImageAdapter this class creates.
     */
    String FLAG = "POST";

    /**
     * The caller's lists are assigned as they are, not copied, so the adapter reads whatever those
     * lists hold when a row is bound.
     */
    public list_of_post(Context ctx, ArrayList<String> fpost, ArrayList<String> postkey,
                        String User_id, ArrayList<String> user_disc, String cusername, String user,String flag) {
        Postkey = postkey;
        User_disc = user_disc;
        user_id = User_id;
        context = ctx;
        Cusername = cusername;
        FPost = fpost;
        USER = user;
        FLAGU = flag;
    }

    @NonNull
    @Override
    public classViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_post, parent, false);
        classViewHolder Holder = new classViewHolder(view);

        return Holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {

        // USER is fixed for the adapter, so every row gets the same outcome; nothing here sets the
        // button back to hidden.
        if(USER.equals("ADMIN"))
            holder.BTNdelete.setVisibility(View.VISIBLE);

        // Likes and comments are stamped when they are made, as day, abbreviated month, year and
        // a 12-hour clock with an AM/PM marker, in the device's default locale.
        final DateFormat date = new SimpleDateFormat("dd MMM yyyy hh:mm a");

        //get user_disc
        Iuser_disc.clear();
        // Wrapping one entry in a list makes toString give "[entry]", and the brackets are
        // stripped on the next step.
        Iuser_disc.add(User_disc.get(position));

        // Splits at the last comma: "Nice ride, uid42" gives ["Nice ride","uid42"]. Element 0 is
        // shown as the description, commas and spaces kept, and element 1 is the owner id.
        String entry = Iuser_disc.toString().replace("[", "").replace("]", "");
        // The entry needs at least one comma: with none, cut is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int cut = entry.lastIndexOf(",");
        String[] result = {entry.substring(0, cut), entry.substring(cut + 1).trim()};

        // Holds [description, owner id]; it is final so the listeners and click handlers created
        // below can read it.
        final ArrayList<String> FinalU_D = new ArrayList<>();
        FinalU_D.clear();
        for (int i = 0; i < result.length; i++) {
            FinalU_D.add(result[i]);
        }

        //get Array of images
        Postimg.clear();
        Postimg.add(FPost.get(position));

        // Removing every space lets "a1, b2,c3" split into ["a1","b2","c3"]; an empty entry splits
        // into a single empty name.
        String images = Postimg.toString().replace("[", "").replace("]", "").replace(" ", "");

        String[] result1 = images.split(",");

        final ArrayList<String> Finalimg = new ArrayList<>();

        for (int i = 0; i < result1.length; i++) {
            Finalimg.add(result1[i]);
        }

        // A fresh image adapter is set on every bind, so a recycled row never keeps the previous
        // post's images.
        holder.PostRecycler.setAdapter(new SlidingImageAdapter(context, Finalimg,FLAG));

        storage = FirebaseStorage.getInstance();
        // Profile pictures are stored as images/<owner id>.jpg, using element 1 of FinalU_D.
        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(FinalU_D.get(1) + ".jpg");

        // Downloads are capped at 1 MiB (1024 * 1024 = 1048576 bytes). Larger files fail the task.
        // No failure listener is attached, so the view keeps the grey placeholder it starts from.
        holder.IMGprofile.setImageResource(R.color.Grey);
        IstorageRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A late download for a row that now shows another post is dropped.
                if (holder.getAdapterPosition() != position) return;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                holder.IMGprofile.setImageBitmap(bitmap);
            }
        });

        //--------------------------------------------------------------------------------------------------------
        //Firebase Database

        DatabaseReference current_user_db_name = FirebaseDatabase.getInstance().getReference().child("Main");
        // Listens to the whole "Main" node. The name comes from Motorazy/<id>/Username when that
        // exists, otherwise from Users/<id>/Username, and the latter must then exist. The holder
        // keeps this and the listeners below for its current post only.
        onViewRecycled(holder);
        // The reference is the map key, so onViewRecycled can later remove exactly this listener
        // from exactly this node.
        holder.Listeners.put(current_user_db_name, current_user_db_name.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("Motorazy").child(FinalU_D.get(1)).child("Username").exists()){
                    holder.TVname.setText(dataSnapshot.child("Motorazy").child(FinalU_D.get(1))
                            .child("Username").getValue().toString());
                }
                else{
                    holder.TVname.setText(dataSnapshot.child("Users").child(FinalU_D.get(1))
                            .child("Username").getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));


        // Element 0 keeps any commas the description had, since only the last comma separated it
        // from the owner id.
        holder.TVdiscription.setText(FinalU_D.get(0));

        //--------------------------------------------------------------------------------------------------------
        //Likes
        refnoti = FirebaseDatabase.getInstance().getReference().child("Notification").child(FinalU_D.get(1));
        // notifications of this row's post owner, kept apart from the field that later binds overwrite
        final DatabaseReference notiRef = refnoti;
        reflike = FirebaseDatabase.getInstance().getReference().child("Likes");
        // Children of this node are keyed by user id and hold that user's name, as written by the
        // like button below.
        refliked = FirebaseDatabase.getInstance().getReference().child("Likes").child(Postkey.get(position));
        holder.Listeners.put(refliked, refliked.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // People holds the likers' ids and Peoplename their names, filled in the
                // snapshot's child order; both are rebuilt from nothing on each change.
                final ArrayList<String> People = new ArrayList<>();
                final ArrayList<String> Peoplename = new ArrayList<>();
                People.clear();
                Peoplename.clear();

                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                        People.add(childsnapshot.getKey());
                        Peoplename.add(childsnapshot.getValue().toString());
                    }
                }

                // Liked state is decided by user id, while the summary text further down compares
                // names.
                if (People.contains(user_id)) {
                    Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.liked);
                    holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(unwrappedDrawable, null, null, null);
                    holder.BTNlike.setTypeface(holder.BTNlike.getTypeface(), Typeface.BOLD);
                } else {
                    Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.like);
                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                    // The unliked icon is wrapped and tinted grey; the liked icon is drawn
                    // untinted.
                    DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.Grey));
                    holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);
                    holder.BTNlike.setTypeface(holder.BTNlike.getTypeface(), Typeface.NORMAL);
                }

                // The click handler is replaced on each change so it always tests the latest
                // People list rather than the one from an earlier snapshot.
                holder.BTNlike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (People.contains(user_id)) {

                            // Unliking deletes Likes/<post key>/<user id>; the like listener then
                            // fires again and reapplies the icon and text.
                            reflike.child(Postkey.get(position)).child(user_id).removeValue();

                            // The notifications are read once, so a like notification pushed later
                            // is kept.
                            notiRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                        // A notification is removed when both its ID is this user
                                        // and its Post is this post key; each child must have both
                                        // fields or toString throws.
                                        if (childSnapshot.child("ID").getValue().toString().equals(user_id) && childSnapshot.child("Post").getValue().toString().equals(Postkey.get(position))) {
                                            notiRef.child(childSnapshot.getKey().toString()).removeValue();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // The icon is switched right away rather than waiting for the database
                            // listener to report the change.
                            Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.like);
                            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                            DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.Grey));
                            holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);
                            holder.BTNlike.setTypeface(holder.BTNlike.getTypeface(), Typeface.NORMAL);

                        } else {

                            // Notification record: who acted, on which post, when, by which user
                            // id, its Type, and Visited set to "no".
                            Map noti = new HashMap();
                            noti.put("Name",Cusername);
                            noti.put("Post",Postkey.get(position));
                            noti.put("Time",date.format(Calendar.getInstance().getTime()));
                            noti.put("ID",user_id);
                            noti.put("Type","Like");
                            noti.put("Visited","no");

                            // Liking your own post still records the like but pushes no
                            // notification to yourself.
                            if(!user_id.equals(FinalU_D.get(1))){
                                notiRef.push().setValue(noti);
                            }
                            // Stores the liker's name under their id, which is what Peoplename is
                            // read from.
                            reflike.child(Postkey.get(position)).child(user_id).setValue(Cusername);

                            Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.liked);
                            holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(unwrappedDrawable, null, null, null);
                            holder.BTNlike.setTypeface(holder.BTNlike.getTypeface(), Typeface.BOLD);

                        }
                    }
                });


                // s counts the other likers besides the one named: 3 likes give s = 2 and "Name &
                // 2 others like this", 1 like gives s = 0 and "Name likes this", 0 likes give s =
                // -1 and an empty text.
                int s = Peoplename.size() - 1;
                if (s >= 0) {
                    // The first name in snapshot order is the one shown, unless the current user's
                    // name is in the list, in which case "You" is shown instead.
                    String LastName = Peoplename.get(0);
                    String size = String.valueOf(s);
                    if (s > 0) {

                        if (Peoplename.contains(Cusername)) {
                            holder.TVlikes.setText("You & " + size + " others like this");
                        } else {
                            holder.TVlikes.setText(LastName + " & " + size + " others like this");
                        }
                    } else {
                        if (Peoplename.contains(Cusername)) {
                            holder.TVlikes.setText("You likes this");
                        } else {
                            holder.TVlikes.setText(LastName + " likes this");
                        }

                    }

                } else {
                    holder.TVlikes.setText("");
                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));


        //--------------------------------------------------------------------------------------------------------------

        refcmnt = FirebaseDatabase.getInstance().getReference().child("Comments").child(Postkey.get(position));

        holder.Listeners.put(refcmnt, refcmnt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only the count of children under Comments/<post key> is read here; the comment
                // contents are loaded by the dialog.
                long cmntcount = dataSnapshot.getChildrenCount();

                if (cmntcount == 0) {
                    // Zero comments show nothing rather than "0 Comments".
                    holder.TVcmnts.setText("");
                } else {
                    holder.TVcmnts.setText(cmntcount + " Comments");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));

        holder.BTNcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Full-screen translucent dialog without a title bar, showing the comments layout.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.comments);

                final ArrayList<String> Cname = new ArrayList<>();
                final ArrayList<String> Ccmnt = new ArrayList<>();
                final ArrayList<String> Ctime = new ArrayList<>();
                final ArrayList<String> Cid = new ArrayList<>();
                final ArrayList<String> Cmntid = new ArrayList<>();

                CmntRecycler = dialog.findViewById(R.id.cmntrecycler);
                BTNcomment = dialog.findViewById(R.id.btncmnt);
                ETcomment = dialog.findViewById(R.id.etcmnt);

                CmntRecycler = dialog.findViewById(R.id.cmntrecycler);
                CmntRecycler.setLayoutManager(new LinearLayoutManager(context));

                // Re-pointed to this post's comments before the send button below pushes into it.
                // Rows bound later reset the field, so the dialog keeps its own copy, and its
                // listener lives as long as the dialog.
                refcmnt = FirebaseDatabase.getInstance().getReference().child("Comments").child(Postkey.get(position));
                final DatabaseReference cmntRef = refcmnt;
                // On each change all five parallel lists are cleared and refilled in step, so
                // index i describes one comment; each child needs ID, Name, Comment and Time, or
                // toString throws.
                final ValueEventListener cmntListener = cmntRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Cid.clear();
                        Cname.clear();
                        Ccmnt.clear();
                        Ctime.clear();
                        Cmntid.clear();

                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                            Cmntid.add(childSnapshot.getKey());
                            Cid.add(childSnapshot.child("ID").getValue().toString());
                            Cname.add(childSnapshot.child("Name").getValue().toString());
                            Ccmnt.add(childSnapshot.child("Comment").getValue().toString());
                            Ctime.add(childSnapshot.child("Time").getValue().toString());
                        }

                        // A new CommentRecycler is built on every change, with the post key and
                        // the owner's notification node passed in alongside the lists.
                        CmntRecycler.setAdapter(new CommentRecycler(context, Cusername, Cname, Ccmnt, Cid, Ctime, Cmntid, Postkey.get(position), notiRef));

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                BTNcomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String Comment = ETcomment.getText().toString();

                        // Input that is empty or exactly one space is ignored; anything else is
                        // posted as typed.
                        if (Comment.equals("") || Comment.equals(" ")) {
                        } else {
                            // The same time string stamps both the comment and its notification.
                            final String Time = date.format(Calendar.getInstance().getTime());
                            Map cmnt = new HashMap();
                            cmnt.put("Name", Cusername);
                            cmnt.put("Comment", Comment);
                            cmnt.put("ID", user_id);
                            cmnt.put("Time", Time);

                            // push() gives the comment a unique key; the dialog's listener then
                            // sees the new child and rebuilds the list.
                            cmntRef.push().setValue(cmnt);
                            ETcomment.setText(null);

                            Map noti = new HashMap();
                            noti.put("Name",Cusername);
                            noti.put("Post",Postkey.get(position));
                            noti.put("Time",Time);
                            noti.put("ID",user_id);
                            noti.put("Type","Cmnt");
                            noti.put("Visited","no");

                            // As with likes, commenting on your own post pushes no notification.
                            if(!user_id.equals(FinalU_D.get(1))){
                                 notiRef.push().setValue(noti);
                            }

                        }
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Removing the listener on dismiss stops a closed dialog from rebuilding
                        // its adapter on later changes.
                        cmntRef.removeEventListener(cmntListener);
                        CmntRecycler.setAdapter(null);
                    }
                });
                dialog.show();
            }
        });

        //-------------------------------------------------------------------------------------------------------------------------------------

        //SHARING(WORK AHEAD)
        holder.BTNshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Work In Progress", Toast.LENGTH_LONG).show();
            }
        });


        //-----------------------------------------------------------------------------------------------------------------------------------------------------
        //Delete at admin side
        holder.BTNdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is removed until the user confirms with "Yes".
                AlertDialog myQuittingDialogBox =new AlertDialog.Builder(context)
                        .setTitle("Delete")
                        .setMessage("Are you Sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The post record sits at Main/Motorazy/Post/<owner>/<post key>
                                // when FLAGU is "MOTORAZY", and at Main/Post/<owner>/<post key>
                                // otherwise; the image deletion is the same for both.
                                if(FLAGU.equals("MOTORAZY"))
                                {
                                    FirebaseDatabase.getInstance().getReference().child("Main").child("Motorazy")
                                            .child("Post").child(FinalU_D.get(1)).child(Postkey.get(position)).removeValue();


                                    // Each image name from Finalimg maps to images/<name>.jpg, and
                                    // each deletion shows its own success or error toast.
                                    for(int i = 0;i < Finalimg.size();i++){

                                        // The field is overwritten per image, but delete() is
                                        // called on it before the next loop turn, so each task
                                        // targets its own file.
                                        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(Finalimg.get(i) + ".jpg");

                                        IstorageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(context,"Succesfully Deleted",Toast.LENGTH_LONG).show();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                Toast.makeText(context,exception.getMessage().toString(),Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                                else{

                                    // Same removal as above for the non-"MOTORAZY" branch, at
                                    // Main/Post/<owner>/<post key>.
                                    FirebaseDatabase.getInstance().getReference().child("Main")
                                            .child("Post").child(FinalU_D.get(1)).child(Postkey.get(position)).removeValue();

                                    for(int i = 0;i < Finalimg.size();i++){

                                        // Same per-image deletion as the other branch.
                                        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(Finalimg.get(i) + ".jpg");

                                        IstorageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(context,"Succesfully Deleted",Toast.LENGTH_LONG).show();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                Toast.makeText(context,exception.getMessage().toString(),Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // Declining closes the dialog and changes nothing.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                myQuittingDialogBox.show();
            }
        });

    }

    /**
     * Detaches every listener the holder registered and empties the map; it runs when RecyclerView
     * recycles the holder and at the start of each bind, so stale callbacks cannot write into a
     * row that now shows another post.
     */
    @Override
    public void onViewRecycled(@NonNull classViewHolder holder) {
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : holder.Listeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        holder.Listeners.clear();
    }

    @Override
    public int getItemCount() {
        // Row count comes from FPost alone; Postkey and User_disc are indexed by the same
        // position.
        return FPost.size();
    }

    /**
     * Looks up the row's views once per holder and keeps the database listeners registered for the
     * post it currently shows.
     */
    public class classViewHolder extends RecyclerView.ViewHolder {

        TextView TVdiscription, TVname, TVlikes, TVcmnts;
        ImageView IMGprofile;
        Button BTNlike, BTNcomment, BTNshare,BTNdelete;
        ProgressBar loadbar;
        RecyclerView PostRecycler;
        /**
         * Keyed by the database reference each listener is attached to, filled by onBindViewHolder
         * and emptied by onViewRecycled.
         */
        Map<DatabaseReference, ValueEventListener> Listeners = new HashMap<>();

        public classViewHolder(View itemView) {
            super(itemView);

            PostRecycler = itemView.findViewById(R.id.postrecycler);
            // The post's images scroll sideways within the card.
            PostRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            TVdiscription = itemView.findViewById(R.id.tvppdisc);
            TVname = itemView.findViewById(R.id.tvppname);
            TVlikes = itemView.findViewById(R.id.tvlikes);
            TVcmnts = itemView.findViewById(R.id.tvcmnts);

            BTNlike = itemView.findViewById(R.id.btnlike);
            BTNcomment = itemView.findViewById(R.id.btncmnt);
            BTNdelete = itemView.findViewById(R.id.btndelete);
            BTNshare = itemView.findViewById(R.id.btnshare);

            IMGprofile = itemView.findViewById(R.id.ppprofile);

            loadbar = itemView.findViewById(R.id.ploadbar);

            // Each row's image strip gets its own snap helper instance.
            LinearSnapHelper linearSnapHelper = new SnapHelperOneByOne();
            linearSnapHelper.attachToRecyclerView(PostRecycler);

        }
    }

    /**
     * Chooses the item a fling on the image strip should settle on, based on fling direction and
     * the items currently visible.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

            // Without a scroll-vector provider no target can be computed, so NO_POSITION tells the
            // base class not to snap.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);

            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;

            int position1 = myLayoutManager.findFirstVisibleItemPosition();
            int position2 = myLayoutManager.findLastVisibleItemPosition();
            // Kept when velocityX is exactly 400, since neither branch below then applies.
            int currentPosition = layoutManager.getPosition(currentView);

            // A fling faster than 400 to the right, e.g. 1200, targets the last visible item;
            // anything below 400, such as -800 or 150, targets the first visible item.
            if (velocityX > 400) {
                currentPosition = position2;
            } else if (velocityX < 400) {
                currentPosition = position1;
            }

            // The visible-item lookups return NO_POSITION when nothing is laid out, and that is
            // passed on so no snap happens.
            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }


            return currentPosition;
        }
    }

}
