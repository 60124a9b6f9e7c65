/*
 * Live search over user names. Each change to the query text attaches a value listener to
 * Main/Users; every callback reads all users, keeps those whose lower-cased name contains the
 * lower-cased query and hands the matching names and user keys to a new List_of_Search adapter. A
 * banner ad loads with the view, and an interstitial is shown after a result update whenever one
 * is loaded. onDestroyView removes the current listener.
 */
package com.obridex.motorazy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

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

public class Search extends Fragment{
    /**
     * searchresult, searchimg and match are parallel lists over all users: display name, user key
     * and lower-cased name at the same index.
     */
    ArrayList<String >searchresult=new ArrayList<>();
    ArrayList<String >match=new ArrayList<>();
    ArrayList<String >searchimg=new ArrayList<>();
    /**
     * Fresult and Fimg hold only the matching users, again in step: name and key at the same
     * index.
     */
    ArrayList<String >Fimg=new ArrayList<>();
    ArrayList<String >Fresult=new ArrayList<>();
    SearchView searchView;
    RecyclerView SearchRecycler;
    FirebaseAuth auth;
    String user_id;

    InterstitialAd mInterstitialAd1;
    DatabaseReference Searchref;
    ValueEventListener SearchListener;
    AdView adView1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchView=(SearchView)rootView.findViewById(R.id.searchview);
        SearchRecycler=(RecyclerView)rootView.findViewById(R.id.searchrecycler);
        SearchRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        user_id=FirebaseAuth.getInstance().getUid();
        // The whole Users node is read and filtered on the device; no server-side query is used.
        Searchref=FirebaseDatabase.getInstance().getReference().child("Main").child("Users");


        adView1 = (AdView) rootView.findViewById(R.id.adView1);
        MobileAds.initialize(getContext(),"YOUR_ADMOB_APP_ID");
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        adView1.loadAd(adRequest1);

        mInterstitialAd1 = new InterstitialAd(getContext());

        mInterstitialAd1.setAdUnitId("YOUR_SEARCH_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());

        if (mInterstitialAd1.isLoaded()) {
            mInterstitialAd1.show();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; results already follow
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Each change to the query replaces the listener of the query before, so the list
                // follows the current query, also on later changes under Users.
                if (SearchListener != null) Searchref.removeEventListener(SearchListener);
                SearchListener = Searchref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // All lists are emptied on every callback, so each lists every user once.
                        searchresult.clear();
                        searchimg.clear();
                        Fresult.clear();
                        Fimg.clear();
                        match.clear();
                        for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                            // The user's key is kept as that user's image reference for the result
                            // list.
                            searchimg.add(String.valueOf(snapshot.getKey().toString()));
                            // Every user node must hold a Username, because toString is called on
                            // it directly.
                            searchresult.add(snapshot.child("Username").getValue().toString());
                            match.add(snapshot.child("Username").getValue().toString().toLowerCase());
                        }
                        // Case-insensitive match of user names against the query
                        for(int Z=0;Z<match.size();Z++) {
                            // Lower-casing both sides makes "Ke" match "Bikeman"; an empty query
                            // is contained in every name, so it lists all users.
                            if(match.get(Z).contains(s.toLowerCase())){
                                Fresult.add(searchresult.get(Z));
                                Fimg.add(searchimg.get(Z));
                            }
                        }
                        // Fresult and Fimg are filled in the same loop, so the adapter gets names
                        // and keys aligned by index.
                        SearchRecycler.setAdapter(new List_of_Search(getContext(), Fresult,Fimg));
                        if (mInterstitialAd1.isLoaded()) {
                            mInterstitialAd1.show();
                        }
                    }

                    // A cancelled read leaves the list as it was.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed so no callback sets an adapter on a destroyed view.
        if (SearchListener != null) Searchref.removeEventListener(SearchListener);
    }
}
