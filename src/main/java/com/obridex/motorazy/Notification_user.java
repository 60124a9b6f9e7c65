/*
 * Displays the signed-in user's notifications from Notification/<uid> in a RecyclerView, with a
 * banner ad and an interstitial ad, handing the rows to List_of_Noti with the role "USER".
 * onCreate sets a custom title bar, loads both ads and attaches a value listener. Each update
 * rebuilds seven parallel lists in one pass over the children, reverses them and replaces the
 * adapter. NotiRef and NotiListener are kept as fields so onDestroy can detach the same listener.
 */
package com.obridex.motorazy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class Notification_user extends AppCompatActivity {
    RecyclerView NotiRecycler;
    DatabaseReference NotiRef;
    ValueEventListener NotiListener;
    AdView adView2;
    FirebaseAuth auth;
    Button BTNcount;
    String user_id,USER;
    /**
     * Parallel lists filled in the same loop, so index i in each describes the same notification.
     */
    ArrayList<String> Key = new ArrayList<>();
    ArrayList<String> ID = new ArrayList<>();
    ArrayList<String> Name = new ArrayList<>();
    ArrayList<String> Post = new ArrayList<>();
    ArrayList<String> Time = new ArrayList<>();
    ArrayList<String> Type = new ArrayList<>();
    ArrayList<String> Visited = new ArrayList<>();
    public InterstitialAd mInterstitialAd2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_user);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflate = LayoutInflater.from(this);
        View v = inflate.inflate(R.layout.titlebar,null);
        getSupportActionBar().setCustomView(v);


        user_id = FirebaseAuth.getInstance().getUid();
        // Depends on a signed-in user, since the node is keyed by their uid.
        NotiRef= FirebaseDatabase.getInstance().getReference().child("Notification").child(user_id);
        NotiRecycler=(RecyclerView)findViewById(R.id.notirecycler);
        adView2 =findViewById(R.id.adView2);
        NotiRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        MobileAds.initialize(getApplicationContext(),"YOUR_ADMOB_APP_ID");
        AdRequest adRequest2=new AdRequest.Builder().build();
        // The banner in adView2 loads on its own and shows when ready.
        adView2.loadAd(adRequest2);
        mInterstitialAd2=new InterstitialAd(getApplicationContext());
        mInterstitialAd2.setAdUnitId("YOUR_USER_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd2.loadAd(new AdRequest.Builder().build());
        // Loading is asynchronous, so the interstitial shows here only if already loaded;
        // onDataChange repeats the check on every update.
        if(mInterstitialAd2.isLoaded())
        {
            mInterstitialAd2.show();
        }

        // A persistent listener that runs on every change under the node until onDestroy. The
        // lists are cleared first so entries are not duplicated.
        NotiListener = NotiRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Key.clear();
                ID.clear();
                Name.clear();
                Post.clear();
                Time.clear();
                Type.clear();
                Visited.clear();
                for (DataSnapshot dataSnapshot1:dataSnapshot.getChildren())
                {
                    Key.add(dataSnapshot1.getKey().toString());
                    // Each notification is expected to have ID, Name, Post, Time, Type and Visited
                    // present, as every value is converted with toString.
                    ID.add(dataSnapshot1.child("ID").getValue().toString());
                    Name.add(dataSnapshot1.child("Name").getValue().toString());
                    Post.add(dataSnapshot1.child("Post").getValue().toString());
                    Time.add(dataSnapshot1.child("Time").getValue().toString());
                    Type.add(dataSnapshot1.child("Type").getValue().toString());
                    Visited.add(dataSnapshot1.child("Visited").getValue().toString());

                }
                int count=0;
                for (int i =0;i<Visited.size();i++){
                    if(Visited.get(i).equals("no")){
                        count++;
                    }
                }
                // Reversing every list keeps their indexes aligned and puts the notification with
                // the last key, in the snapshot's key order, at the top.
                Collections.reverse(Key);
                Collections.reverse(ID);
                Collections.reverse(Name);
                Collections.reverse(Post);
                Collections.reverse(Time);
                Collections.reverse(Type);
                Collections.reverse(Visited);
                // The role goes in as the literal "USER"; the USER field is never assigned here.
                NotiRecycler.setAdapter(new List_of_Noti(getApplication(),Key,ID,Name,Post,Time,Type,"USER"));
                if(mInterstitialAd2.isLoaded())
                {
                    mInterstitialAd2.show();
                }
            }

            // Read failures are ignored and the list keeps its last contents.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so no further updates try to rebuild this activity's list after it
        // is destroyed.
        NotiRef.removeEventListener(NotiListener);
    }
}
