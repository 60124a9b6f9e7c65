/*
 * Hosts the signed-in user's screen. A bottom bar swaps five fragments in one container, and
 * Firebase listeners on the user's record and notification node drive a profile prompt, an unread
 * badge and system notifications. Home is placed at creation. Each other fragment is added on its
 * first selection and only shown after that, with a string flag recording the add and `active`
 * naming the visible fragment so it can be hidden next. The live notification count reaches the
 * badge through either the listener or onCreateOptionsMenu, whichever runs later, and onDestroy
 * detaches both live listeners.
 */
package com.obridex.motorazy;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Main extends AppCompatActivity {
    /**
     * Each flag stays "OFF" until its fragment has been added to the container; after that the tab
     * only shows it, because the same fragment instance can't be added twice.
     */
    String ADD = "OFF";
    String PROFILE = "OFF";
    String SEARCH = "OFF";
    String MOTORAZY = "OFF";

    FirebaseAuth auth;
    String user_id;
    /**
     * Point at Main/Users/<uid> and Notification/<uid>; kept as fields so onDestroy can remove the
     * listeners from the same references.
     */
    DatabaseReference current_user_db, NotiRef;
    ValueEventListener UserListener, NotiListener;
    TextView counter;
    /**
     * Counter holds the live unread total for the badge; Like and Cmnt hold unvisited counts per
     * type from the one-time read.
     */
    int Counter, Like,Cmnt;

    /**
     * A one-element array lets the anonymous listener flip it; once set to 1, Type and Visited are
     * not filled again.
     */
    final int[] flag = {0};

    Motorazy fragmentMoto = new Motorazy();
    Profile fragmentProfile = new Profile();
    Add_post fragmentApost= new Add_post();
    Home fragmentHome = new Home();
    /**
     * The fragment now visible; every tab switch hides it in the same transaction that shows or
     * adds the chosen one, so only one fragment is on screen.
     */
    Fragment active = fragmentHome;
    Search fragmentSearch= new Search();
    final FragmentManager fm = getSupportFragmentManager();
    ArrayList<String> Key = new ArrayList<>();
    ArrayList<String> Vcounter = new ArrayList<>();
    /**
     * Parallel lists: entry m of Type and entry m of Visited come from the same notification
     * child.
     */
    ArrayList<String> Visited = new ArrayList<>();
    ArrayList<String> Type = new ArrayList<>();


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Home was placed in onCreate, so it is never added here, only shown.
                    fm.beginTransaction().hide(active).show(fragmentHome).commit();
                    active = fragmentHome;
                    return true;
                case R.id.navigation_add:
                    if(ADD.equals("OFF")){
                        // Add and Motorazy get a "USER" argument before their first add; Search
                        // and Profile are added without arguments on this path.
                        Bundle newBundle = new Bundle();
                        newBundle.putString("USER","USER");
                        fragmentApost.setArguments(newBundle);
                        fm.beginTransaction().add(R.id.containeruser, fragmentApost).hide(active).commit();
                        ADD= "ON";
                        active = fragmentApost;
                    }
                    else {
                        fm.beginTransaction().hide(active).show(fragmentApost).commit();
                        active = fragmentApost;
                    }
                    return true;
                case R.id.navigation_motorazy:
                    if(MOTORAZY.equals("OFF")){
                        Bundle newBundle = new Bundle();
                        newBundle.putString("USER","USER");
                        fragmentMoto.setArguments(newBundle);
                        fm.beginTransaction().add(R.id.containeruser, fragmentMoto).hide(active).commit();
                        MOTORAZY= "ON";
                        active = fragmentMoto;
                    }
                    else {
                        fm.beginTransaction().hide(active).show(fragmentMoto).commit();
                        active = fragmentMoto;
                    }
                    return true;
                case R.id.navigation_search:
                    if(SEARCH.equals("OFF")){
                        fm.beginTransaction().add(R.id.containeruser, fragmentSearch).hide(active).commit();
                        SEARCH= "ON";
                        active = fragmentSearch;
                    }
                    else {
                        fm.beginTransaction().hide(active).show(fragmentSearch).commit();
                        active = fragmentSearch;
                    }
                    return true;
                case R.id.navigation_profile:
                    if(PROFILE.equals("OFF")){
                        fm.beginTransaction().add(R.id.containeruser, fragmentProfile).hide(active).commit();
                        PROFILE= "ON";
                        active = fragmentProfile;
                    }
                    else {
                        fm.beginTransaction().hide(active).show(fragmentProfile).commit();
                        active = fragmentProfile;
                    }
                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle newBundle = new Bundle();
        newBundle.putString("USER","USER");
        fragmentHome.setArguments(newBundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.containeruser, fragmentHome);
        fragmentTransaction.commit();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view =LayoutInflater.from(this).inflate(R.layout.titlebar, null);
        getSupportActionBar().setCustomView(view);
        // The uid keys both database paths, so every listener below watches only this user's data.
        user_id= auth.getInstance().getUid();
        current_user_db = FirebaseDatabase.getInstance().getReference().child("Main").child("Users").child(user_id);
        NotiRef = FirebaseDatabase.getInstance().getReference().child("Notification").child(user_id);

        // Fires once with the current value and again on each change to the user record.
        UserListener = current_user_db.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A user record without "Username" counts as a new account. The profile fragment
                // is forced in front with a prompt message, once: an added fragment can't be added
                // again.
                if ((!dataSnapshot.child("Username").exists()) && PROFILE.equals("OFF")) {
                    Bundle newBundle = new Bundle();
                    newBundle.putString("USER", "USER");
                    newBundle.putString("Msg", "You are a new user. Please Complete Your Profile First");
                    fragmentProfile.setArguments(newBundle);
                    fm.beginTransaction().add(R.id.containeruser, fragmentProfile).hide(active).commit();
                    active = fragmentProfile;
                    PROFILE = "ON";
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        NotiListener = NotiRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Recounts from scratch on each change: children with Visited values no, yes, no
                // give Counter 2 and a badge reading 2, while 0 hides the badge with INVISIBLE,
                // which keeps its space.
                Counter=0;
                for(final DataSnapshot dss : dataSnapshot.getChildren()){
                    if(dss.child("Visited").getValue().toString().equals("no")){
                        Counter=Counter + 1;
                    }
                }
                // Before the menu exists, onCreateOptionsMenu shows the count.
                if(counter == null) return;
                if(Counter > 0){
                    counter.setVisibility(View.VISIBLE);
                    counter.setText(String.valueOf(Counter));
                }else {
                    counter.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Reads the notification node once at start-up. It clears the app's posted notifications,
        // tallies unvisited Like and Cmnt entries, and posts one summary notification for each of
        // the two types that has any.
        NotiRef.addListenerForSingleValueEvent(new ValueEventListener() { //Notifications
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancelAll();
                Type.clear();
                Visited.clear();
                if(flag[0] == 0) {
                    for(final DataSnapshot dss : dataSnapshot.getChildren()){
                        Type.add(dss.child("Type").getValue().toString());
                        Visited.add(dss.child("Visited").getValue().toString());

                    }
                    flag[0] = 1;
                }
                // Both intents go to Notification_reciever; the "action" extra tells a tap
                // ("click") apart from a dismissal ("Swipe").
                Intent intentAction = new Intent(getApplicationContext(),Notification_reciever.class);
                Intent intentActionS = new Intent(getApplicationContext(), Notification_reciever.class);
                // Only "Like" and "Cmnt" types are tallied: Types Like, Cmnt, Like with Visited
                // no, no, yes give Like 1 and Cmnt 1; any other type is skipped.
                for(int m=0; m<Type.size(); m++){
                    if(Type.get(m).equals("Like")){
                        if(Visited.get(m).equals("no")) {
                            Like = Like + 1;
                        }
                    }
                    else if(Type.get(m).equals("Cmnt")){
                        if(Visited.get(m).equals("no")) {
                            Cmnt = Cmnt + 1;
                        }
                    }
                }
                if(Cmnt > 0) {
                    // The id comes from the clock cut to int, so each posting gets a new id
                    // instead of replacing an earlier notification.
                    int notification_id = (int) System.currentTimeMillis();
                    intentAction.putExtra("action", "click");
                    intentActionS.putExtra("action", "Swipe");

                    // Request codes 0 and 1 keep the tap and swipe PendingIntents apart, since
                    // intents differing only in extras would match; FLAG_UPDATE_CURRENT writes the
                    // current extras into an existing one.
                    PendingIntent pIntentloginClick = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent pIntentloginSwipe = PendingIntent.getBroadcast(getApplicationContext(), 1, intentActionS, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.notifi)
                            .setContentTitle("Comments..")
                            .setContentText(Cmnt+" new Comments on your posts")
                            .setContentIntent(pIntentloginClick)
                            .setAutoCancel(true);

                    // Sent when the user swipes the notification away instead of tapping it.
                    mBuilder.setDeleteIntent(pIntentloginSwipe);

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(alarmSound);
                    nMgr.notify(notification_id, mBuilder.build());

                }
                if(Like > 0) {
                    // One more than the clock, so it can't match the comments notification's id.
                    int notification_id = (int) System.currentTimeMillis() + 1;
                    intentAction.putExtra("action", "click");
                    intentActionS.putExtra("action", "Swipe");

                    // Reuses request codes 0 and 1, so the likes notification shares the same two
                    // pending intents as the comments one.
                    PendingIntent pIntentloginClick = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent pIntentloginSwipe = PendingIntent.getBroadcast(getApplicationContext(), 1, intentActionS, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplication())
                            .setSmallIcon(R.drawable.notifi)
                            .setContentTitle("Likes..")
                            .setContentText(Like+" new Likes on your posts")
                            .setContentIntent(pIntentloginClick)
                            .setAutoCancel(true);

                    mBuilder.setDeleteIntent(pIntentloginSwipe);

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(alarmSound);
                    nMgr.notify(notification_id, mBuilder.build());

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Wires the bar to the tab listener and forces labels on every item.
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigationuser);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        removeNavigationShiftMode(navigation);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The noti item has a custom action view holding the badge; clicks on it are caught by its
        // own listener below, which opens Notification_user.
        MenuItem item = menu.findItem(R.id.noti);
        View actionView = MenuItemCompat.getActionView(item);
        counter = (TextView) actionView.findViewById(R.id.hotlist_hot);
        // Counter may already hold a value from the live listener if it fired before the menu was
        // built.
        counter.setVisibility(Counter > 0 ? View.VISIBLE : View.INVISIBLE);
        counter.setText(String.valueOf(Counter));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent noti_user = new Intent(Main.this,Notification_user.class);
                startActivity(noti_user);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // This path passes Name "user" to Notification_user, unlike the action view click,
            // which passes no extra.
            case R.id.noti:
                Intent output = new Intent(this, Notification_user.class);
                output.putExtra("Name","user");
                startActivity(output);
                break;

            case R.id.Signout:
                // Starts Login, signs out, then finishes so Back can't return to this screen.
                Intent login = new Intent(this, Login.class);
                startActivity(login);
                auth.getInstance().signOut();
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @SuppressLint("RestrictedApi")
    public static void removeNavigationShiftMode(BottomNavigationView view) {
        // The bar's first child is taken as its menu view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        // With more than three items the bar hides every label but the selected one.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Rebuilds the item views so the new label mode takes effect.
        menuView.buildMenuView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two live listeners need removing; the single-value listener stops after its one
        // callback.
        current_user_db.removeEventListener(UserListener);
        NotiRef.removeEventListener(NotiListener);
    }

    /**
     * Set by the first Back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    boolean doubleBackToExitPressedOnce=false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press Back again to exit", Toast.LENGTH_SHORT).show();

        // Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s just show the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
