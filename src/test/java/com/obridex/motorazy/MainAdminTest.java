/*
 * Exercises the two home activities, Main for users and Admin for the admin number: the fragment
 * each bottom-navigation tab shows, the badge counting unvisited notifications, the system
 * notifications posted for them, the prompt for a user without a profile, the double Back exit and
 * the menu actions. Notifications are seeded with noti before the activity is built, then the test
 * idles. Helpers read the visible fragments from the support fragment manager and the posted
 * notifications from the NotificationManager shadow. profileTabFirst selects a tab immediately
 * after setup and checks that destroying the screen restores the listener count.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 4 and 5: the user's and the admin's home screens with their tabs, badge, notifications and menu. */
public class MainAdminTest extends AppTest {

    /** A notification for owner from Bob, as list_of_post writes one when he likes or comments on a post. */
    static String noti(String owner, String from, String post, String type, String visited) {
        // Name is always "Bob" and from sets only ID, so list text built from these entries reads
        // "Bob" whatever id is passed.
        Map<String, Object> noti = new HashMap<>();
        noti.put("Name", "Bob");
        noti.put("Post", post);
        noti.put("Time", "01 Jan 2020 10:00 AM");
        noti.put("ID", from);
        noti.put("Type", type);
        noti.put("Visited", visited);
        // The key is pushed first and then written at an explicit path. It is returned so a test
        // can later flip Visited or remove the entry.
        String key = db("Notification/" + owner).push().getKey();
        db("Notification/" + owner + "/" + key).setValue(noti);
        return key;
    }

    /** The classes of the fragments now shown. */
    static List<Class<?>> shown(AppCompatActivity activity) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Hidden fragments are skipped, so a screen that keeps inactive fragments added but
            // hidden still yields only the visible one.
            if (!f.isHidden()) shown.add(f.getClass());
        }
        return shown;
    }

    static String next(Activity activity) {
        // Robolectric removes the intent it returns, so two calls in a row read two successive
        // starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The titles of the system notifications posted. */
    static List<CharSequence> systemNotifications(Activity activity) {
        List<CharSequence> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Only each notification's title is kept, for example "Likes..".
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** The profile tab tapped before the user record arrives shows the page once; closing the screen stops its listeners. */
    static void profileTabFirst(Class<? extends AppCompatActivity> screen, int item, Class<?> page) throws Exception {
        // The baseline count before the screen exists, compared again after it is destroyed.
        int before = listeners();
        ActivityController<? extends AppCompatActivity> quick = Robolectric.buildActivity(screen).setup();
        ((BottomNavigationView) quick.get().findViewById(screen == Main.class ? R.id.navigationuser : R.id.navigationadmin)).setSelectedItemId(item);
        idle();
        // Exactly one copy of page must be shown, so adding the page again when the record arrives
        // fails here.
        assertEquals(Arrays.asList(page), shown(quick.get()));
        quick.destroy();
        assertEquals(before, listeners());
    }

    @Test
    public void mainTabsBadgeNotificationsAndSignOut() {
        db("Main/Motorazy/m1/Username").setValue("Moto");
        String bob = user("+912222222222", "Bob");
        String me = user("+911111111111", "Ann");
        // Two unvisited entries and one visited one: the badge reads "2" and two system
        // notifications are posted, so the visited entry is skipped for both.
        String like = noti(me, bob, "p1", "Like", "no");
        String cmnt = noti(me, bob, "p1", "Cmnt", "no");
        noti(me, bob, "p1", "Like", "yes");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        TextView badge = main.findViewById(R.id.hotlist_hot);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(2, systemNotifications(main).size());
        assertTrue(systemNotifications(main).contains("Likes.."));
        assertTrue(systemNotifications(main).contains("Comments.."));

        BottomNavigationView nav = main.findViewById(R.id.navigationuser);
        // Search appears twice, so returning to a tab after Home must still show exactly one
        // fragment.
        int[] tabs = {R.id.navigation_add, R.id.navigation_motorazy, R.id.navigation_search,
                R.id.navigation_profile, R.id.navigation_home, R.id.navigation_search};
        Class<?>[] fragments = {Add_post.class, Motorazy.class, Search.class, Profile.class, Home.class, Search.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            idle();
            // The fragment's name is the failure message, naming the step that broke.
            assertEquals(fragments[i].getSimpleName(), 1, shown(main).size());
            assertEquals(fragments[i], shown(main).get(0));
        }
        assertEquals(Arrays.asList("Home", "Add", "Motorazy", "Search", "Profile"), texts(nav));

        // Marking one entry visited lowers the badge to "1". At zero it turns INVISIBLE instead of
        // showing 0.
        db("Notification/" + me + "/" + like + "/Visited").setValue("yes");
        idle();
        assertEquals("1", badge.getText().toString());
        db("Notification/" + me + "/" + cmnt + "/Visited").setValue("yes");
        idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // Each menu item starts one activity. Sign Out also signs out of FirebaseAuth and finishes
        // Main.
        shadowOf(main).clickMenuItem(R.id.noti);
        assertEquals(Notification_user.class.getName(), next(main));
        shadowOf(main).clickMenuItem(R.id.Signout);
        assertEquals(Login.class.getName(), next(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewUserIsPutOnProfile() throws Exception {
        // Signed in with no user record, so Main treats this as a new user.
        signIn("+913333333333");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        assertEquals(Profile.class, shown(main).get(0));
        assertEquals(1, shown(main).size());
        assertEquals("You are a new user. Please Complete Your Profile First",
                ((TextView) main.findViewById(R.id.error)).getText().toString());
        // The badge stays hidden and nothing is posted when there are no notifications.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.hotlist_hot).getVisibility());
        assertTrue(systemNotifications(main).isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.navigationuser)).setSelectedItemId(R.id.navigation_motorazy);
        idle();
        assertEquals(Motorazy.class, shown(main).get(0));
        // The first Back press only shows a toast; the second finishes.
        main.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        profileTabFirst(Main.class, R.id.navigation_profile, Profile.class);
    }

    @Test
    public void aNewAdminIsPutOnTheMotorazyPage() throws Exception {
        // Bob is created before the admin signs in, so he is not the one signed in. The admin has
        // an unvisited comment notification but no Motorazy page record.
        String bob = user("+912222222222", "Bob");
        String admin = signIn("+911111111111");
        db("Admin").setValue("+911111111111");
        noti(admin, bob, "p1", "Cmnt", "no");
        Admin activity = Robolectric.buildActivity(Admin.class).setup().get();
        idle();
        // Without a page record, Admin opens the Motorazy page with the new-user prompt.
        assertEquals(Motorazy.class, shown(activity).get(0));
        assertEquals(1, shown(activity).size());
        assertEquals("You are a new user. Please Complete Your Profile First",
                ((TextView) activity.findViewById(R.id.error)).getText().toString());
        TextView badge = activity.findViewById(R.id.hotlist_hot);
        assertEquals("1", badge.getText().toString());
        assertEquals("Comments..", systemNotifications(activity).get(0));

        BottomNavigationView nav = activity.findViewById(R.id.navigationadmin);
        // The admin's profile tab shows the Motorazy page.
        int[] tabs = {R.id.Anavigation_add, R.id.Anavigation_search, R.id.Anavigation_home, R.id.Anavigation_profile};
        Class<?>[] fragments = {Add_post.class, Search.class, Home.class, Motorazy.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            idle();
            assertEquals(1, shown(activity).size());
            assertEquals(fragments[i], shown(activity).get(0));
        }
        assertEquals(Arrays.asList("Home", "Add", "Profile", "Search"), texts(nav));

        ((View) badge.getParent()).performClick();
        assertEquals(Notification_Admin.class.getName(), next(activity));
        shadowOf(activity).clickMenuItem(R.id.Signout);
        assertEquals(Login.class.getName(), next(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());

        // Sign Out above cleared the user, so the admin signs in again before the quick tab check.
        signIn("+911111111111");
        profileTabFirst(Admin.class, R.id.Anavigation_profile, Motorazy.class);
    }
}
