/*
 * Checks the signed-in user's own profile tab in Main and the Motorazy page, which users view in
 * Main and the admin edits in Admin. Each test seeds the database, picture storage and sign-in
 * through AppTest helpers, then opens a screen on a tab and reads what it shows. It then clicks
 * Edit and Save and reads the stored values back. The fields stay disabled until Edit is clicked.
 * Every click that writes is followed by idle(), so queued work finishes before anything is read
 * or asserted.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Job 12: the own Profile tab; job 13: the Motorazy page, read-only for users, edited by the admin. */
public class ProfileTest extends AppTest {

    /**
     * Main and Admin both show their post list under the same id, so one helper serves either
     * screen.
     */
    private static RecyclerView posts(Activity activity) {
        return activity.findViewById(R.id.Profilerecycler);
    }

    @Test
    public void theProfileShowsTheUserAndSavesEdits() throws Exception {
        // The returned id keys every path for this user, e.g. Main/Users/<id>/Username for the
        // profile and Main/Post/<id> for posts.
        String me = user("+911000000001", "Ann");
        store(me, jpeg(Color.GREEN));
        post("Main/Post/" + me, "First ride", "p1");
        Activity main = tab(Main.class, R.id.navigation_profile);
        EditText name = main.findViewById(R.id.etUsername);
        assertEquals("Ann", name.getText().toString());
        assertTrue(texts(main).contains("About Ann"));
        assertTrue(texts(posts(main).getChildAt(0)).contains("First ride"));
        // Solid-colour pictures let a single pixel() value stand for the whole image.
        assertEquals(pixel(Color.GREEN), pixel(main.findViewById(R.id.imageprofile)));

        // The fields are read-only until Edit is clicked; the next assertion checks that Edit
        // enables both the name and the description.
        assertFalse(name.isEnabled());
        main.findViewById(R.id.btneditinfo).performClick();
        assertTrue(name.isEnabled() && main.findViewById(R.id.etDisc).isEnabled());
        name.setText("Anna");
        main.findViewById(R.id.btnsaveinfo).performClick();
        // Save writes asynchronously, so idle() must run before the stored values are read.
        idle();
        assertEquals("Anna", read("Main/Users/" + me + "/Username"));
        // Only the name was changed, so the description keeps its earlier value rather than being
        // blanked.
        assertEquals("About Ann", read("Main/Users/" + me + "/Discription"));
        // Save uploads a picture even when none was picked, so the stored green one is replaced.
        assertNotEquals(pixel(Color.GREEN), pixel(stored(me)));
        assertFalse(name.isEnabled());
        // refresh() must leave the listeners() count unchanged, so reloading the profile does not
        // stack new listeners on the old ones.
        int before = listeners();
        ((Main) main).fragmentProfile.refresh();
        idle();
        assertEquals(before, listeners());
    }

    /**
     * A picked picture shows; once saved, it is what the user's post rows and search row show, and
     * each post stays listed once. (Robolectric's default graphics draw no pixels into the drawing
     * cache that Save uploads, so the rows are compared with the uploaded picture, not the picked one.)
     */
    @Test
    public void aSavedPictureShowsInThePostAndSearchRows() throws Exception {
        String me = user("+911000000001", "Ann");
        store(me, jpeg(Color.GREEN));
        post("Main/Post/" + me, "First ride", "p1");
        post("Main/Post/" + me, "Second ride", "p2");
        Main main = tab(Main.class, R.id.navigation_profile);
        main.findViewById(R.id.btneditinfo).performClick();
        main.findViewById(R.id.btnselectprofile).performClick();
        // pick() supplies a solid red picture as the chosen image, and the profile picture shows
        // it at once, before any save.
        pick(main, Color.RED);
        assertEquals(pixel(Color.RED), pixel(main.findViewById(R.id.imageprofile)));
        ((EditText) main.findViewById(R.id.etUsername)).setText("Anna");
        main.findViewById(R.id.btnsaveinfo).performClick();
        idle();
        int saved = pixel(stored(me));
        assertNotEquals(pixel(Color.GREEN), saved);
        // Saving redraws the list, yet the two posts still appear once each, not twice.
        assertEquals(2, posts(main).getAdapter().getItemCount());
        // Row 1 is one of the user's own posts, and its small picture now matches the uploaded
        // one.
        assertEquals(saved, pixel(posts(main).getChildAt(1).findViewById(R.id.ppprofile)));
        post("Main/Post/" + me, "Third ride", "p3");
        // A post written after the save shows up without a refresh, so the list still follows the
        // database.
        assertEquals(3, posts(main).getAdapter().getItemCount());

        ((BottomNavigationView) main.findViewById(R.id.navigationuser)).setSelectedItemId(R.id.navigation_search);
        idle();
        ((SearchView) main.findViewById(R.id.searchview)).setQuery("NNA", false);
        idle();
        // NNA matched Anna regardless of case and in the middle of the name, so the renamed user's
        // row is the first one here.
        RecyclerView found = main.findViewById(R.id.searchrecycler);
        assertEquals(saved, pixel(found.getChildAt(0).findViewById(R.id.searchprofile)));
    }

    @Test
    public void anEmptyNameOrDescriptionSavesNothing() {
        // Signed in but with no Main/Users entry, so the screen opens with the new-user prompt.
        String me = signIn("+911000000001");
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        assertTrue(texts(main).contains("You are a new user. Please Complete Your Profile First"));
        assertEquals("No posts to show", ((TextView) main.findViewById(R.id.postheading)).getText().toString());
        main.findViewById(R.id.btneditinfo).performClick();
        // Saving with both fields empty flags only the name; the description is checked once a
        // name is present.
        main.findViewById(R.id.btnsaveinfo).performClick();
        idle();
        assertEquals("Please Enter Name", ((EditText) main.findViewById(R.id.etUsername)).getError().toString());
        ((EditText) main.findViewById(R.id.etUsername)).setText("Ann");
        main.findViewById(R.id.btnsaveinfo).performClick();
        idle();
        assertEquals("Please Discribe Yourself", ((EditText) main.findViewById(R.id.etDisc)).getError().toString());
        // Neither failed save wrote a user node or uploaded a picture.
        assertNull(read("Main/Users/" + me));
        assertNull(stored(me));

        // The heading follows the posts live: a first post turns "No posts to show" into "Posts",
        // and its colour is not red.
        post("Main/Post/" + me, "First ride", "p1");
        TextView heading = main.findViewById(R.id.postheading);
        assertEquals("Posts", heading.getText().toString());
        assertNotEquals(Color.RED, heading.getCurrentTextColor());
    }

    @Test
    public void usersSeeTheMotorazyPageAndOnlyTheAdminEditsIt() {
        // The Admin node is set to the same number that signs in next, so that account is the
        // admin here.
        db("Admin").setValue("+911111111111");
        String admin = signIn("+911111111111");
        // The page's data sits under Main/Motorazy/<admin id> and its posts under
        // Main/Motorazy/Post/<admin id>, apart from ordinary users' paths.
        db("Main/Motorazy/" + admin + "/Username").setValue("Motorazy");
        db("Main/Motorazy/" + admin + "/Discription").setValue("Rides every Sunday");
        store(admin, jpeg(Color.BLUE));
        post("Main/Motorazy/Post/" + admin, "Meet up", "p4");
        // Signing out first lets user() sign in a different number.
        FirebaseAuth.getInstance().signOut();
        user("+911000000001", "Ann");
        Activity main = tab(Main.class, R.id.navigation_motorazy);
        assertTrue(texts(main).containsAll(Arrays.asList("Motorazy", "Rides every Sunday")));
        assertTrue(texts(posts(main).getChildAt(0)).containsAll(Arrays.asList("Motorazy", "Meet up")));
        assertEquals(pixel(Color.BLUE), pixel(main.findViewById(R.id.imageprofile)));
        // A user sees the page but not its Edit button.
        assertFalse(main.findViewById(R.id.btneditinfo).isShown());

        FirebaseAuth.getInstance().signOut();
        signIn("+911111111111");
        // Signed in again as the admin, the page is the profile tab of Admin, where Edit is shown.
        Activity page = tab(Admin.class, R.id.Anavigation_profile);
        assertTrue(texts(posts(page).getChildAt(0)).contains("Meet up"));
        assertTrue(page.findViewById(R.id.btneditinfo).isShown());
        page.findViewById(R.id.btneditinfo).performClick();
        ((EditText) page.findViewById(R.id.etDisc)).setText("Rides on Saturdays");
        page.findViewById(R.id.btnsaveinfo).performClick();
        idle();
        assertEquals("Rides on Saturdays", read("Main/Motorazy/" + admin + "/Discription"));
        // Only the description was edited, so the name stays as stored.
        assertEquals("Motorazy", read("Main/Motorazy/" + admin + "/Username"));
    }

    @Test
    public void aNewAdminFillsInThePageThatANewUserThenSees() {
        db("Admin").setValue("+911111111111");
        String admin = signIn("+911111111111");
        // A fresh admin with no page data gets the same new-user prompt that a new user gets.
        Admin page = Robolectric.buildActivity(Admin.class).setup().get();
        idle();
        assertTrue(texts(page).contains("You are a new user. Please Complete Your Profile First"));
        assertEquals("No posts to show", ((TextView) page.findViewById(R.id.postheading)).getText().toString());
        page.findViewById(R.id.btneditinfo).performClick();
        ((EditText) page.findViewById(R.id.etUsername)).setText("Motorazy");
        ((EditText) page.findViewById(R.id.etDisc)).setText("Rides every Sunday");
        page.findViewById(R.id.btnsaveinfo).performClick();
        idle();
        assertEquals("Motorazy", read("Main/Motorazy/" + admin + "/Username"));
        assertEquals("Rides every Sunday", read("Main/Motorazy/" + admin + "/Discription"));
        post("Main/Motorazy/Post/" + admin, "Meet up", "p4");
        // The post was written straight to the database; after refresh() and idle() the heading
        // reads Posts.
        page.fragmentProfile.refresh();
        idle();
        assertEquals("Posts", ((TextView) page.findViewById(R.id.postheading)).getText().toString());

        FirebaseAuth.getInstance().signOut();
        signIn("+911000000001");
        // A user who signs in afterwards sees the description the admin saved.
        assertTrue(texts(tab(Main.class, R.id.navigation_motorazy)).contains("Rides every Sunday"));
    }
}
