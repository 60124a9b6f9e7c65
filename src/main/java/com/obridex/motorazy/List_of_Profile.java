/*
 * Shows one profile's posts as vertical rows, each with a horizontal image strip that moves one
 * image per fling, and handles likes, comments, notifications and deletion through Firebase.
 * onBindViewHolder fills a row from the parallel lists FPost, Pdisc and Postkey at the same
 * position, loads the owner's picture from Storage and registers live listeners on Likes/<postkey>
 * and Comments/<postkey>. Those listeners are kept in each holder's Listeners map, and
 * onViewRecycled removes them. Bind runs that same cleanup first, so a rebound holder keeps no
 * listeners for the post it showed before. Several adapter fields are overwritten on every bind
 * and read later from click callbacks, so the callbacks see the most recent bind's values.
 */
package com.obridex.motorazy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.google.firebase.auth.FirebaseAuth;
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
 * Adapter for the posts of one profile. All rows share user_id as the post owner and Ownername as
 * the name shown; Cusername is the signed-in user's name.
 */
public class List_of_Profile extends RecyclerView.Adapter<List_of_Profile.classViewHolder> {

    /**
     * Scratch list shared by all rows; each bind clears it and puts in only the current row's
     * FPost entry before splitting it into image names.
     */
    ArrayList<String> Postimg = new ArrayList<>();
    ArrayList<String> FPost = new ArrayList<String>();
    ArrayList<String> Postkey = new ArrayList<>();
    ArrayList<String> Pdisc = new ArrayList<>();
    FirebaseStorage storage;
    StorageReference IstorageRef;
    String FLAG = "POST";
    /**
     * Signed-in user's uid, read again at every bind. Click callbacks read the field when they
     * run, not the value from their own bind.
     */
    String CUSER_ID;
    /**
     * Set each time a comment dialog opens, so they point to the views of the dialog opened last.
     */
    RecyclerView CmntRecycler;
    Button BTNcomment;
    EditText ETcomment;
    public  Context context;
    FirebaseAuth auth;
    /**
     * Reassigned on every bind. reflike and refnoti depend only on user_id, so every row gets the
     * same paths, while refliked and refcmnt change with the row's post key.
     */
    public DatabaseReference reflike,refcmnt,refliked,refnoti;
    String Cusername;
    String Ownername;
    String user_id;


    /**
     * The lists are stored by reference, not copied. FPost decides the row count, so Postkey and
     * Pdisc need at least as many entries, or get(position) throws.
     */
    public List_of_Profile(Context ctx,ArrayList<String> Fpost, ArrayList<String> postkey,String User_id ,ArrayList<String> pdisc,String cusername,String ownername) {
        Postkey = postkey;
        Pdisc = pdisc;
        this.user_id = User_id;
        this.context = ctx;
        this.Cusername=cusername;
        this.Ownername=ownername;
        FPost = Fpost;
    }


    /**
     * Inner, not static, because the constructor reads the adapter's context to build the strip's
     * layout manager.
     */
    public class classViewHolder extends RecyclerView.ViewHolder {
        TextView TVdiscription,TVname,TVlikes,TVcmnts;
        Button BTNdelete,BTNlike,BTNcomment,BTNshare;
        RecyclerView PostRecycler;
        ImageView IMGprofile;
        ProgressBar loadbar;
        /**
         * Every value listener registered while this holder is bound, keyed by the reference it
         * listens on, so onViewRecycled can detach each one.
         */
        Map<DatabaseReference, ValueEventListener> Listeners = new HashMap<>();



        public classViewHolder(View itemView) {

            super(itemView);
            PostRecycler = (RecyclerView) itemView.findViewById(R.id.postrecycler);
            // The post's images scroll sideways inside the vertically scrolling list.
            PostRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            TVdiscription = (TextView) itemView.findViewById(R.id.tvppdisc);
            TVname = (TextView) itemView.findViewById(R.id.tvppname);
            TVlikes = (TextView) itemView.findViewById(R.id.tvlikes);
            TVcmnts = (TextView) itemView.findViewById(R.id.tvcmnts);
            BTNdelete = (Button) itemView.findViewById(R.id.btndelete);
            BTNlike = (Button) itemView.findViewById(R.id.btnlike);
            BTNcomment = (Button) itemView.findViewById(R.id.btncmnt);
            BTNshare = (Button) itemView.findViewById(R.id.btnshare);
            IMGprofile = (ImageView) itemView.findViewById(R.id.ppprofile);
            loadbar = (ProgressBar) itemView.findViewById(R.id.ploadbar);
            // Limits a fling to the first or last visible image instead of LinearSnapHelper's free
            // distance.
            LinearSnapHelper linearSnapHelper = new SnapHelperOneByOne();
            linearSnapHelper.attachToRecyclerView(PostRecycler);


        }
    }

    @Override
    @NonNull
    public classViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_profile, parent, false);
        return new classViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {

        // The owner's name is shown as the row's name. Cusername is written as the name on likes,
        // comments and notifications made from this row.
        holder.TVname.setText(Ownername);
        // Position indexes Pdisc, FPost and Postkey alike, so these lists must stay aligned entry
        // for entry.
        holder.TVdiscription.setText(Pdisc.get(position));




        // With no signed-in user getUid returns null, user_id.equals(null) is false, and the
        // delete button stays hidden.
        CUSER_ID=FirebaseAuth.getInstance().getUid();
        // Only the owner may delete their posts.
        holder.BTNdelete.setVisibility(user_id.equals(CUSER_ID) ? View.VISIBLE : View.GONE);



        // Each like, notification and comment made from this row is stamped when it is made.
        final DateFormat date = new SimpleDateFormat("dd MMM yyyy hh:mm a");





        // Cleared first so names from the previously bound row don't carry over.
        Postimg.clear();

        Postimg.add(FPost.get(position));
        // One FPost entry may hold several names separated by commas. Example: entry "a, b" gives
        // list text "[a, b]", which becomes "a,b" and splits into ["a", "b"]. All spaces are
        // removed, including any inside a name.
        String result[] = Postimg.toString().replace("[", "").replace("]", "").replace(" ", "").split(",");
        final ArrayList<String> Finalimg = new ArrayList<>();

        for (int i = 0; i < result.length; i++) {
            Finalimg.add(result[i]);

        }

        // A new image adapter is made on every bind. Finalimg is also used later by the delete
        // dialog to find the files to remove.
        holder.PostRecycler.setAdapter(new SlidingImageAdapter(context, Finalimg, FLAG));

        storage = FirebaseStorage.getInstance();
        // The owner's picture is stored as images/<user_id>.jpg, so it is the same for every row.
        IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(user_id + ".jpg");

        final long ONE_MEGABYTE = 1024 * 1024;

        // The download is capped at 1024 * 1024 = 1,048,576 bytes. No failure listener is added,
        // so on failure the image view keeps whatever it showed.
        IstorageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {

                // BitmapFactory returns null for bytes it cannot decode, and setImageBitmap(null)
                // then clears the view.
                Bitmap bitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                holder.IMGprofile.setImageBitmap(bitmap);


            }

        });

        // Notifications go under the post owner's uid, so pushes here reach the owner, not the
        // user who clicks.
        refnoti = FirebaseDatabase.getInstance().getReference().child("Notification").child(user_id);
        reflike = FirebaseDatabase.getInstance().getReference().child("Likes");

        // Each child under this path has the liker's uid as key and the liker's name as value.
        refliked = FirebaseDatabase.getInstance().getReference().child("Likes").child(Postkey.get(position));
        // This listener stays registered while the holder shows this post and fires on every change
        // under Likes/<postkey>. Each firing installs a fresh click listener, so a click always
        // tests the latest People list.
        onViewRecycled(holder);
        holder.Listeners.put(refliked, refliked.addValueEventListener(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {


                // Made anew on each firing so the click listener installed below holds the lists
                // from this exact snapshot.
                final ArrayList<String> People = new ArrayList<>();
                final ArrayList<String> Peoplename = new ArrayList<>();

                People.clear();
                Peoplename.clear();

                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                        People.add(child.getKey());
                        Peoplename.add(child.getValue().toString());

                    }

                }

                // Shows the liked style when the signed-in uid is among the keys, and the grey
                // tinted outline otherwise.
                if (People.contains(CUSER_ID)) {

                    Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.liked);
                    holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(unwrappedDrawable, null, null, null);
                    holder.BTNlike.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    holder.BTNlike.setTypeface(holder.BTNlike.getTypeface(), Typeface.BOLD);


                } else {

                    Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.like);
                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                    DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.Grey));
                    holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);
                    holder.BTNlike.setTextColor(Color.BLACK);
                }


                holder.BTNlike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The test uses People from the snapshot that installed this listener. The
                        // button style changes at once, and the next snapshot then reinstalls the
                        // listener.
                        if (People.contains(CUSER_ID)) {


                            // Removing this uid's child is what unlikes. The value listener fires
                            // again and rebuilds the label and the People list.
                            reflike.child(Postkey.get(position)).child(CUSER_ID).removeValue();


                            // The notifications are read once, so a like notification pushed later
                            // is kept.
                            refnoti.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // Every matching child is removed, not only the first one.
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                                        // A notification matches when its ID is the clicking user
                                        // and its Post is this post key, which removes both like
                                        // and comment notifications from this user for this post.
                                        if ((child.child("ID").getValue().toString()).equals(CUSER_ID) && (child.child("Post").getValue().toString()).equals(Postkey.get(position))) {


                                            refnoti.child(child.getKey().toString()).removeValue();

                                        }

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });


                            Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.like);
                            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                            DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.Grey));
                            holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);
                            holder.BTNlike.setTextColor(Color.BLACK);

                        } else {

                            // Visited starts as "no". Time uses the 12-hour pattern with an AM/PM
                            // marker.
                            Map<String, String> noti = new HashMap<>();

                            noti.put("Name", Cusername);
                            noti.put("Post", Postkey.get(position));
                            noti.put("Time", date.format(Calendar.getInstance().getTime()));
                            noti.put("ID", CUSER_ID);
                            noti.put("Type", "Like");
                            noti.put("Visited", "no");

                            // A user liking their own post gets no notification, but the like
                            // itself is still stored below.
                            if (!user_id.equals(CUSER_ID)) {

                                refnoti.push().setValue(noti);

                            }

                            // Stores the liker's name under Likes/<postkey>/<uid>, which is the
                            // data the label listener reads back.
                            reflike.child(Postkey.get(position)).child(CUSER_ID).setValue(Cusername);

                            Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.liked);
                            holder.BTNlike.setCompoundDrawablesWithIntrinsicBounds(unwrappedDrawable, null, null, null);
                            holder.BTNlike.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        }


                    }
                });


                // s is the number of likers minus one. Example: 3 likers give s = 2 and "You & 2
                // others like this". 1 liker gives "You likes this". 0 likers give an empty label.
                // A post the signed-in user doesn't like names its first liker instead of "You".
                int s = (Peoplename.size() - 1);

                // LastName is the first child in the snapshot's order, so it need not be the most
                // recent liker.
                if (s >= 0) {

                    String LastName = Peoplename.get(0);
                    String size = String.valueOf(s);


                    if (s > 0) {

                        holder.TVlikes.setText((People.contains(CUSER_ID) ? "You" : LastName) + " & " + size + " others like this");
                    } else {

                        holder.TVlikes.setText((People.contains(CUSER_ID) ? "You" : LastName) + " likes this");
                    }

                } else {

                    holder.TVlikes.setText("");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }


        }));


        // Second live listener for this row. It counts only the direct children under
        // Comments/<postkey>.
        refcmnt = FirebaseDatabase.getInstance().getReference().child("Comments").child(Postkey.get(position));
        holder.Listeners.put(refcmnt, refcmnt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Example: 3 children show "3 Comments", and 0 children leave the label empty.
                long cmntcount = dataSnapshot.getChildrenCount();

                if (cmntcount == 0) {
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


                // Full-screen translucent dialog with no title bar. Its comment list stays live
                // until it is dismissed.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.comments);


                final ArrayList<String> Cname = new ArrayList<>();
                final ArrayList<String> Ccmnt = new ArrayList<>();
                final ArrayList<String> Ctime = new ArrayList<>();
                final ArrayList<String> Cid = new ArrayList<>();
                final ArrayList<String> Cmntid = new ArrayList<>();


                // Stored in adapter fields rather than locals, so opening another dialog redirects
                // them.
                CmntRecycler = (RecyclerView) dialog.findViewById(R.id.cmntrecycler);
                BTNcomment = (Button) dialog.findViewById(R.id.btncmnt);
                ETcomment = (EditText) dialog.findViewById(R.id.etcmnt);


                CmntRecycler = (RecyclerView) dialog.findViewById(R.id.cmntrecycler);
                CmntRecycler.setLayoutManager(new LinearLayoutManager(context));

                // Built from the position captured at bind, so the dialog always targets this
                // row's post.
                refcmnt = FirebaseDatabase.getInstance().getReference().child("Comments").child(Postkey.get(position));
                // This listener rebuilds the lists and attaches a new CommentRecycler on every
                // change under Comments/<postkey>, until the dialog closes. Rows bound later reset
                // the field, so the dialog keeps its own copy.
                final DatabaseReference cmntRef = refcmnt;
                final ValueEventListener cmntListener = cmntRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Cid.clear();
                        Cname.clear();
                        Ccmnt.clear();
                        Ctime.clear();
                        Cmntid.clear();

                        // Every comment child must have ID, Name, Comment and Time, because
                        // getValue().toString() is called on each one.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {

                            if (child.exists()) {


                                Cmntid.add(child.getKey());
                                Cid.add(child.child("ID").getValue().toString());
                                Cname.add(child.child("Name").getValue().toString());
                                Ccmnt.add(child.child("Comment").getValue().toString());
                                Ctime.add(child.child("Time").getValue().toString());


                            }

                        }

                        // Replacing the adapter on each change rebuilds the whole list. The five
                        // lists stay index-aligned, one entry per comment key.
                        CmntRecycler.setAdapter(new CommentRecycler(context, Cusername, Cname, Ccmnt, Cid, Ctime, Cmntid, Postkey.get(position), refnoti));

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                BTNcomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        String Comment = ETcomment.getText().toString();

                        // Only an empty text or a single space is skipped. Two spaces or text with
                        // surrounding spaces is posted as typed.
                        if (Comment.equals("") || Comment.equals(" ")) {

                        } else {

                            final String Time = date.format(Calendar.getInstance().getTime());
                            Map<String, String> cmnt = new HashMap<>();

                            cmnt.put("Name", Cusername);
                            cmnt.put("Comment", Comment);
                            cmnt.put("ID", CUSER_ID);
                            cmnt.put("Time", Time);

                            // Written through the dialog's own cmntRef so it reaches this post
                            // even if later binds reset refcmnt. The field is cleared right after.
                            cmntRef.push().setValue(cmnt);
                            ETcomment.setText(null);


                            // Same shape as the like notification, with Type "Cmnt" and the
                            // comment's own time, so both carry matching stamps.
                            Map<String, String> noti = new HashMap<>();

                            noti.put("Name", Cusername);
                            noti.put("Post", Postkey.get(position));
                            noti.put("Time", Time);
                            noti.put("ID", CUSER_ID);
                            noti.put("Type", "Cmnt");
                            noti.put("Visited", "no");

                            if (!user_id.equals(CUSER_ID)) {

                                refnoti.push().setValue(noti);

                            }

                        }


                    }
                });

                // Detaching here ends the live updates to this dialog's list once it closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        cmntRef.removeEventListener(cmntListener);
                        CmntRecycler.setAdapter(null);
                    }
                });
                dialog.show();

            }
        });


        holder.BTNshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing only shows a toast.
                Toast.makeText(context, "Work In Progress", Toast.LENGTH_LONG).show();

            }
        });


        holder.BTNdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Nothing is removed until the user confirms with Yes.
                AlertDialog myQuittingDialogBox = new AlertDialog.Builder(context)

                        .setTitle("Delete")
                        .setMessage("Are you Sure?")


                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {


                                // Removes the post record under Main/Post/<owner uid>/<post key>.
                                FirebaseDatabase.getInstance().getReference().child("Main").child("Post").child(user_id).child(Postkey.get(position)).removeValue();


                                // Each image name from this row's split becomes images/<name>.jpg,
                                // and every delete reports by its own toast, so a post with three
                                // images shows three toasts.
                                for (int i = 0; i < Finalimg.size(); i++) {

                                    IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child(Finalimg.get(i) + ".jpg");

                                    IstorageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {


                                            Toast.makeText(context, "Succesfully Deleted", Toast.LENGTH_LONG).show();

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {


                                            Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }


                            }
                        })


                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // No is the only choice that does nothing more than close the box.
                                dialog.dismiss();

                            }
                        })
                        .create();


                myQuittingDialogBox.show();

            }


        });
    }

    @Override
    public void onViewRecycled(@NonNull classViewHolder holder) {
        // Detaches every listener registered for this holder and then empties the map, so calling
        // it twice in a row is harmless.
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : holder.Listeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        holder.Listeners.clear();
    }

    @Override
    public int getItemCount() {
        // Row count comes from FPost alone.
        return FPost.size();
    }

    /**
     * Snaps one page per fling: a fast forward fling goes to the last visible item, anything
     * slower or backward to the first.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public  int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {

            // Without a ScrollVectorProvider the fling direction cannot be resolved, so no
            // position is chosen.
            if (!(lm instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(lm);


            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            // Cast assumes the LinearLayoutManager set in the holder's constructor.
            LinearLayoutManager myLayoutManager = (LinearLayoutManager) lm;

            int position1 = myLayoutManager.findFirstVisibleItemPosition();
            int position2 = myLayoutManager.findLastVisibleItemPosition();

            int currentPosition = lm.getPosition(currentView);

            // Only horizontal speed counts. Example: velocityX 1200 with items 2 and 3 visible
            // gives 3. Values below 400, including any negative one, give the first visible item,
            // and exactly 400 keeps the snap view's own position.
            if (velocityX > 400) {
                currentPosition = position2;

            } else if (velocityX < 400) {
                currentPosition = position1;
            }

            // The first or last visible position can be NO_POSITION, and it is then returned
            // unchanged.
            if (currentPosition == RecyclerView.NO_POSITION) {
                currentPosition = RecyclerView.NO_POSITION;

            }

            return currentPosition;
        }

    }
}
