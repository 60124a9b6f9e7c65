/*
 * Runs the admin user's main screen: a bottom navigation bar switches among four fragments that
 * share one container, a toolbar badge shows how many notifications are unread, and system
 * notifications sum up unread likes and comments at start. onCreate puts the home fragment in
 * place, then attaches two live database listeners and one single read. onCreateOptionsMenu binds
 * the badge view, and the live notification listener later updates it through the shared counter
 * field. The other fragments are added the first time they are chosen and are only hidden or shown
 * after that. String flags record which fragments have been added, and active tracks the visible
 * one. onDestroy detaches the two live listeners.
 */
package com.obridex.motorazy;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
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

public class Admin extends AppCompatActivity {
    /**
     * ADD, SEARCH and PROFILE stay "OFF" until their fragment is first added to the container,
     * then turn "ON"; the navigation handler and the profile listener use them to choose between
     * add and show.
     */
    String  ADD="OFF",SEARCH="OFF",PROFILE="OFF",HOME="OFF";
    /**
     * Set to 1 once the single notification read has filled Type and Visited, so those lists are
     * filled at most once per activity.
     */
    final int[] flag = {0};
    Motorazy fragmentProfile = new Motorazy();
    Add_post fragmentApost = new Add_post();
    Home fragmentHome = new Home();
    /**
     * The fragment on screen; every transaction hides it before adding or showing the next one,
     * and it must be reassigned right after each transaction.
     */
    Fragment active = fragmentHome;
    Search fragmentSearch = new Search();
    final FragmentManager fm = getSupportFragmentManager();
    DatabaseReference Admin_Database,NotiRef;
    ValueEventListener AdminListener,NotiListener;
    FirebaseAuth auth;
    String user_id;
    /**
     * Number of notification entries whose Visited is "no", recomputed on every change;
     * onCreateOptionsMenu reads it for the badge's first state.
     */
    int Counter;
    ArrayList<String> Key= new ArrayList<>();
    ArrayList<String> Vcounter= new ArrayList<>();
    ArrayList<String> Visited= new ArrayList<>();
    ArrayList<String> Type= new ArrayList<>();
    TextView counter;
    /**
     * Unread like and comment totals, added up by the single notification read.
     */
    int Like,Cmnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titlebar, null);
        getSupportActionBar().setCustomView(v);

        // A signed-in user is required here, since both database paths are built from this id: the
        // profile at Main/Motorazy/<uid> and notifications at Notification/<uid>.
        user_id = FirebaseAuth.getInstance().getUid();
        Admin_Database = FirebaseDatabase.getInstance().getReference().child("Main").child("Motorazy").child(user_id);
        NotiRef= FirebaseDatabase.getInstance().getReference().child("Notification").child(user_id);
        Bundle data = new Bundle();
        data.putString("USER", "ADMIN");
        fragmentHome.setArguments(data);
        // Home goes in with replace as the first active fragment; later fragments use add so they
        // keep their state while hidden.
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        ft2.replace(R.id.containeradmin, fragmentHome);
        ft2.commit();

        // Fires once with the current profile node and again on every change; a missing Username
        // means the profile is incomplete, so the profile fragment is forced on screen with a
        // message.
        AdminListener = Admin_Database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only while the profile isn't added yet: an added fragment can't be added again.
                if(!dataSnapshot.child("Username").exists() && PROFILE.equals("OFF")){
                    Bundle b2 = new Bundle();
                    b2.putString("Msg", "You are a new user. Please Complete Your Profile First");
                    b2.putString("USER","ADMIN");
                    fragmentProfile.setArguments(b2);
                    fm.beginTransaction().add(R.id.containeradmin, fragmentProfile).hide(active).commit();
                    active = fragmentProfile;
                    PROFILE="ON";
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Recounts unread entries on each change. Example: children with Visited "no", "yes", "no"
        // give Counter 2 and a visible badge reading "2"; with none unread the badge is hidden.
        NotiListener = NotiRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Counter=0;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                    if(snapshot.child("Visited").getValue().toString().equals("no")){
                        Counter=Counter+1;
                    }
                }
                // Before the menu exists, onCreateOptionsMenu shows the count.
                if(counter == null) return;
                if(Counter>0){
                    counter.setVisibility(View.VISIBLE);
                    counter.setText(String.valueOf(Counter));
                }
                else{
                    counter.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Runs once: it clears this app's posted notifications, then posts at most two summaries,
        // one for unread comments and one for unread likes.
        NotiRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                NotificationManager notificationManager = (NotificationManager)  getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Type.clear();
                Visited.clear();
                if(flag[0] ==0) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                        Type.add(snapshot.child("Type").getValue().toString());
                        Visited.add(snapshot.child("Visited").getValue().toString());
                    }
                    flag[0] =1;
                }
                int notificationId2;
                Intent intentAction = new Intent(getApplicationContext(), Notification_reciever.class);
                Intent intentActionS = new Intent(getApplicationContext(), Notification_reciever.class);
                // Only the types "Like" and "Cmnt" with Visited "no" count. Example: types Like,
                // Cmnt, Like with Visited no, no, yes give Like 1 and Cmnt 1.
                for(int i=0;i<Type.size();i++) {
                    if(Type.get(i).equals("Like")&&(Visited.get(i).equals("no"))){
                        Like = Like + 1;
                    }
                    else if(Type.get(i).equals("Cmnt")&&(Visited.get(i).equals("no"))) {
                        Cmnt = Cmnt + 1;
                    }
                }
                if(Cmnt>0) {
                    // The id comes from the clock cast to int, so each launch posts under a new
                    // id.
                    notificationId2 = (int) System.currentTimeMillis();
                    intentAction.putExtra("action","click");
                    intentActionS.putExtra("action","Swipe");
                    // Request codes 0 and 1 keep the click and swipe broadcasts apart, because the
                    // two intents differ only in extras, which PendingIntent matching ignores.
                    // FLAG_UPDATE_CURRENT rewrites the extras of an existing match.
                    PendingIntent pIntentloginClick = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent pIntentloginSwipe = PendingIntent.getBroadcast(getApplicationContext(), 1, intentActionS, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.notifi).setContentTitle("Comments..").setContentText(Cmnt + " new Comments on your posts").setContentIntent(pIntentloginClick).setAutoCancel(true);
                    // Tapping sends the "click" action to Notification_reciever, and swiping the
                    // notification away sends "Swipe".
                    mBuilder.setDeleteIntent(pIntentloginSwipe);
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(alarmSound);
                    notificationManager.notify(notificationId2, mBuilder.build());
                }
                if(Like>0) {
                    // One more than the clock, so it can't match the comments notification's id.
                    notificationId2 = (int) System.currentTimeMillis() + 1;
                    intentAction.putExtra("action","click");
                    intentActionS.putExtra("action","Swipe");
                    PendingIntent pIntentloginClick = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent pIntentloginSwipe = PendingIntent.getBroadcast(getApplicationContext(), 1, intentActionS, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplication()).setSmallIcon(R.drawable.notifi).setContentTitle("Likes..").setContentText(Like + " new Likes on your posts").setContentIntent(pIntentloginClick).setAutoCancel(true);
                    mBuilder.setDeleteIntent(pIntentloginSwipe);
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(alarmSound);
                    notificationManager.notify(notificationId2, mBuilder.build());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigationadmin);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Keeps every item's label visible however many items the bar has.
        removeNavigationShiftMode(navigation);

    }
    /**
     * Counter may already hold a value from the live listener, so the badge takes its state here
     * right away.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main,menu);
        MenuItem item = menu.findItem(R.id.noti);
        View view = MenuItemCompat.getActionView(item);
        counter = (TextView) view.findViewById(R.id.hotlist_hot);
        counter.setVisibility(Counter > 0 ? View.VISIBLE : View.INVISIBLE);
        counter.setText(String.valueOf(Counter));
        // An action view handles its own taps, so this listener, not onOptionsItemSelected, runs
        // when the notification icon is tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent i = new Intent(Admin.this,Notification_Admin.class);
            startActivity(i);
            }
        });
        return true;
    }
    /**
     * Sign-out opens Login, signs out of Firebase and finishes this activity, so Back does not
     * return to the admin screen.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.Signout:
                Intent GOlogin = new Intent(Admin.this, Login.class);
                startActivity(GOlogin);
                FirebaseAuth.getInstance().signOut();
                this.finish();
                return true;
            case R.id.noti:
                Intent GONotification=new Intent(Admin.this,Notification_Admin.class);
                GONotification.putExtra("USER","ADMIN");
                startActivity(GONotification);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("RestrictedApi")
    public static void removeNavigationShiftMode(BottomNavigationView view) {
        // Assumes the bar's first child is its menu view; buildMenuView rebuilds the item views so
        // the new label mode takes effect.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        // With more than three items the bar hides every label but the selected one.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        menuView.buildMenuView();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each case hides active, then adds the chosen fragment on its first use or shows it
            // after that, and records it in active. Home is only ever shown, since onCreate
            // already put it in the container. Returning true marks the item as selected; unknown
            // ids return false.
            switch (item.getItemId()) {
                case R.id.Anavigation_home:
                    fm.beginTransaction().hide(active).show(fragmentHome).commit();
                    active=fragmentHome;
                    return true;
                case R.id.Anavigation_add:
                    if(ADD.equals("OFF")) {
                        Bundle b1 = new Bundle();
                        b1.putString("USER", "ADMIN");
                        fragmentApost.setArguments(b1);
                        fm.beginTransaction().add(R.id.containeradmin, fragmentApost).hide(active).commit();
                        ADD="ON";
                        active=fragmentApost;
                    }
                    else{
                        fm.beginTransaction().hide(active).show(fragmentApost).commit();
                        active=fragmentApost;
                    }
                    return true;
                case R.id.Anavigation_profile:
                    // If the profile listener already added this fragment, PROFILE is "ON" and it
                    // is only shown.
                    if(PROFILE.equals("OFF")) {
                        Bundle b2 = new Bundle();
                        b2.putString("USER", "ADMIN");
                        fragmentProfile.setArguments(b2);
                        fm.beginTransaction().add(R.id.containeradmin, fragmentProfile).hide(active).commit();
                        PROFILE="ON";
                        active=fragmentProfile;
                    }
                    else {
                        fm.beginTransaction().hide(active).show(fragmentProfile).commit();
                        active=fragmentProfile;
                    }
                    return true;
                case R.id.Anavigation_search:
                    if (SEARCH.equals("OFF")) {
                        // Search is added without an arguments bundle, unlike add and profile.
                        fm.beginTransaction().add(R.id.containeradmin, fragmentSearch).hide(active).commit();
                        SEARCH="ON";
                        active=fragmentSearch;
                    }
                    else {
                        fm.beginTransaction().hide(active).show(fragmentSearch).commit();
                        active=fragmentSearch;
                    }
                    return true;
            }
            return false;
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two live listeners need removing; the single read detaches itself after it
        // fires.
        Admin_Database.removeEventListener(AdminListener);
        NotiRef.removeEventListener(NotiListener);
    }

    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        // A second Back within 2000 ms exits. The first press arms the flag and a delayed task
        // disarms it. Example: presses at 0 ms and 1500 ms exit; at 0 ms and 2500 ms the second
        // press only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press Back again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
