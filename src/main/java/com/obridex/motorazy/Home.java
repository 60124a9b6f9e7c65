/*
 * Fragment that lists posts read from the Firebase "Main" node into a RecyclerView through
 * list_of_post. Its arguments choose the mode. By default a one-time read lists every post not
 * written by the current user, in reverse key order. With FLAG "NOTI", a live listener shows only
 * the post with key PID, read from the "Motorazy" branch when USER is "ADMIN". onCreateView reads
 * the arguments before calling refresh, and pull-to-refresh calls refresh again; the live listener
 * is kept in PostListener so each refresh and onDestroyView can detach it.
 */
package com.obridex.motorazy;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class Home extends Fragment {
    FirebaseAuth auth;
    String user_id;
    /**
     * "HOME" unless the arguments set it; "NOTI" selects the single-post view.
     */
    String FLAG;
    String PostID;
    String UID;
    int NofPost;
    /**
     * Null unless the arguments carry "USER"; refresh compares it with "ADMIN" in both modes.
     */
    String USER = null;
    String username,temp;
    DatabaseReference current_user_db,AdminDatabase;
    /** The single-post view's listener on "Main", replaced on each refresh and removed with the view. */
    ValueEventListener PostListener;
    RecyclerView PostRecycler;
    SwipeRefreshLayout Refresher;

    /**
     * Pdisc and Pimg are scratch lists rebuilt for each post and turned into strings; FPost,
     * Postkey and User_disc are the parallel lists handed to list_of_post, one entry per post at
     * the same index.
     */
    ArrayList<String> Pdisc = new ArrayList<>();
    ArrayList<String> Pimg = new ArrayList<>();
    ArrayList<String> Post = new ArrayList<>();
    ArrayList<String> FPost = new ArrayList<>();
    ArrayList<String> Postkey=new ArrayList<>();
    ArrayList<String> Userkey=new ArrayList<>();
    ArrayList<String> User_disc=new ArrayList<>();
    /**
     * Key of the last "Motorazy" child that has a Username, used as the owner key of admin posts.
     */
    String Mid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Refresher =(SwipeRefreshLayout)rootView.findViewById(R.id.pullrefresh);
        Refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                // refresh only starts asynchronous reads, so the spinner is stopped at once rather
                // than when data arrives.
                Refresher.setRefreshing(false);

            }
        });

// Only warns with a toast; loading below goes ahead either way.
isOnline();

        FLAG = "HOME";
        PostID = null;
        UID = null;


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A "FLAG" key brings PID and UID with it; keys missing from the bundle leave them
            // null.
            if (bundle.containsKey("FLAG")) {
                FLAG = bundle.getString("FLAG");
                PostID = bundle.getString("PID");
                UID = bundle.getString("UID");
            }

            if (bundle.containsKey("USER")) {
                USER = bundle.get("USER").toString();
            }


        }

        user_id = auth.getInstance().getUid();
        // Both refs point at the same "Main" path.
        current_user_db = FirebaseDatabase.getInstance().getReference().child("Main");
        AdminDatabase = FirebaseDatabase.getInstance().getReference().child("Main");
        PostRecycler = (RecyclerView) rootView.findViewById(R.id.homerecycler);
        PostRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh();

        return rootView;
    }



    public void refresh(){
        if (FLAG.equals("NOTI")) {
            // Margins are zeroed only in NOTI mode, and requestLayout applies the change.
            if(PostRecycler.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) PostRecycler.getLayoutParams();
                p.setMargins(0,0,0,0);
                PostRecycler.requestLayout();
            }
            // Removing the previous listener first leaves one live listener after each refresh.
            if (PostListener != null) current_user_db.removeEventListener(PostListener);
            if (USER.equals("ADMIN")) {
                PostListener = AdminDatabase.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        FPost.clear();
                        Postkey.clear();
                        User_disc.clear();

                        // The last child under "Motorazy" that has a Username supplies both
                        // username and Mid.
                        for (DataSnapshot data : dataSnapshot.child("Motorazy").getChildren()) {

                            if (data.child("Username").exists()) {
                                username = data.child("Username").getValue(String.class);
                                Mid=data.getKey();
                            }
                        }
                        Pdisc.clear();

                        // Admin posts are read from Motorazy/Post/<current user ID>, keeping only
                        // the one whose key equals PostID.
                        for (DataSnapshot data : dataSnapshot.child("Motorazy").child("Post").child(user_id).getChildren()) {


                            if (data.getKey().equals(PostID)) {
                                Postkey.add(data.getKey());
                                // Example: description "Nice bike" and Mid "m1" make Pdisc [Nice
                                // bike, m1], stored in User_disc as the string "[Nice bike, m1]".
                                Pdisc.add(data.child("Discription").getValue().toString());
                                Pdisc.add(Mid);
                                int count = (int) data.child("Images").getChildrenCount();

                                Pimg.clear();
                                // Images are read by the keys "0" to count - 1; a post with
                                // children "0" and "1" gives an FPost entry such as "[url0,
                                // url1]".
                                for (int x = 0; x < count; x++) {
                                    Pimg.add((data.child("Images").child(String.valueOf(x)).getValue().toString()));
                                }
                                FPost.add(String.valueOf(Pimg));
                                User_disc.add(String.valueOf(Pdisc));
                            }

                        }

                        PostRecycler.setAdapter(new list_of_post(getContext(), FPost,Postkey, user_id,User_disc, username, USER,FLAG));

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("The read failed: " + databaseError.getCode());
                    }

                });


            }

            else {
            // User posts live under Post/<owner key>/<post key>; every owner is scanned for the
            // key PostID, and temp records that owner's key.
            PostListener = current_user_db.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    FPost.clear();
                    Postkey.clear();
                    User_disc.clear();
                    // username keeps its earlier value when the current user has no Users entry.
                    if (dataSnapshot.child("Users").child(user_id).hasChildren()) {
                        username = dataSnapshot.child("Users").child(user_id).child("Username").getValue(String.class);

                    }
                    for (DataSnapshot data : dataSnapshot.child("Post").getChildren()) {
                        temp = data.getKey();
                        for (DataSnapshot datas : data.getChildren()) {
                            Pdisc.clear();
                            if (datas.getKey().equals(PostID)) {
                                Postkey.add(datas.getKey());
                                Pdisc.add(datas.child("Discription").getValue().toString());
                                Pdisc.add(temp);
                                int count = (int) datas.child("Images").getChildrenCount();
                                Pimg.clear();
                                for (int x = 0; x < count; x++) {
                                    Pimg.add((datas.child("Images").child(String.valueOf(x)).getValue().toString()));
                                }
                                FPost.add(String.valueOf(Pimg));
                                User_disc.add(String.valueOf(Pdisc));
                            }
                        }
                    }
                    PostRecycler.setAdapter(new list_of_post(getActivity(), FPost, Postkey,user_id, User_disc,username, USER,FLAG));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            });

        }}

        else {
            // A single read, so the home list does not update live and nothing is stored in
            // PostListener; pull-to-refresh reads again.
            current_user_db.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    FPost.clear();
                    Postkey.clear();
                    User_disc.clear();
                    // Admins take the username of the last Motorazy child that has one; others
                    // read their own Users entry.
                    if (USER.equals("ADMIN")) {
                        for (DataSnapshot datas : dataSnapshot.child("Motorazy").getChildren()) {
                            if (datas.child("Username").exists()) {
                                username = datas.child("Username").getValue().toString();
                            }
                        }
                    } else {
                        if (dataSnapshot.child("Users").child(user_id).hasChildren()) {
                            username = dataSnapshot.child("Users").child(user_id).child("Username").getValue(String.class);

                        }
                    }
                    for (DataSnapshot data : dataSnapshot.child("Post").getChildren()) {
                        temp = data.getKey();



                        // Skipping the current user's own branch leaves only other users' posts.
                        if (!(temp.equals(user_id))){
                        for (DataSnapshot datas : data.getChildren()) {
                            Pdisc.clear();
                            Postkey.add(datas.getKey());
                            Pdisc.add(datas.child("Discription").getValue().toString());
                            Pdisc.add(temp);
                            int count = (int) datas.child("Images").getChildrenCount();
                            Pimg.clear();

                            for (int x = 0; x < count; x++) {

                                Pimg.add((datas.child("Images").child(String.valueOf(x)).getValue().toString()));

                            }
                            FPost.add(String.valueOf(Pimg));
                            User_disc.add(String.valueOf(Pdisc));
                        }}
                    }
                    // All three lists are reversed together so their entries stay aligned; the
                    // last post read, under the last owner key, comes first.
                    Collections.reverse(FPost);
                    Collections.reverse(Postkey);
                    Collections.reverse(User_disc);
                    PostRecycler.setAdapter(new list_of_post(getActivity(), FPost, Postkey,user_id, User_disc, username, USER,FLAG));
                }
@Override
public void onCancelled(DatabaseError databaseError) {

                }

            });

        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the NOTI listener so it stops delivering data to the dropped view.
        if (PostListener != null) current_user_db.removeEventListener(PostListener);
        // Recycling the rows releases their listeners.
        PostRecycler.setAdapter(null);
    }

    public boolean isOnline(){

        boolean flag=true;

        ConnectivityManager conMgr = (ConnectivityManager) this.getContext().getSystemService(this.getContext().CONNECTIVITY_SERVICE);

// ARE WE CONNECTED TO THE NET
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // No active network, or one that is not connected or not available, counts as offline and
        // shows a toast; otherwise the result is true.
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            Toast.makeText(getContext(),"No Internet connection!", Toast.LENGTH_LONG).show();
            flag= false;
        }

        return flag ;
    }

}
