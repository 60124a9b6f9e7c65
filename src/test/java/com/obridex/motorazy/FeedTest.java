/*
 * Checks the feed as Main and Admin show it: which posts the home list includes and in what order,
 * and how a row renders its owner, description, profile picture and slider images. It also checks
 * that the like button writes a like and a notification to the owner and reverses both on a second
 * tap, and that deleting a post removes its record and its stored images. Users and posts are
 * seeded before the activity is built, and results are read back from the database and storage.
 * yes confirms the latest alert and is also called from CommentsTest.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 6, 7 and 10: the feed, a post's row (pictures, likes) and the admin deleting a post. */
public class FeedTest extends AppTest {

    /**
     * Collects the descriptions in adapter order, so ordering assertions compare the list's sort
     * directly.
     */
    static List<String> descriptions(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), R.id.tvppdisc));
        }
        return texts;
    }

    /**
     * Confirms the most recent AlertDialog, which is how the delete buttons in these tests ask for
     * confirmation, then idles so the deletion's effects can be asserted.
     */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theFeedShowsOthersPostsNewestFirstAndPullingReloads() {
        String bob = user("+911111111111", "Bob");
        post("Main/Post/" + bob, "First", "b1");
        post("Main/Post/" + bob, "Second", "b2");
        String ann = user("+912222222222", "Ann");
        post("Main/Post/" + ann, "Mine", "a1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        RecyclerView feed = main.findViewById(R.id.homerecycler);
        // Ann is signed in, so her own post is left out, and Bob's later post comes before his
        // earlier one.
        assertEquals(Arrays.asList("Second", "First"), descriptions(feed));

        // Added after the feed loaded, so it must not appear until the feed is reloaded.
        post("Main/Post/" + bob, "Third", "b3");
        // Pulling down shows the spinner; its listener runs when the spinner's view animation
        // ends, which Robolectric never reports, so the refresh it calls is called here.
        SwipeRefreshLayout pull = main.findViewById(R.id.pullrefresh);
        // A press at y=10 followed by moves every 60 pixels down to 1000 forms a drag long enough
        // to put the layout into refreshing. All events share one timestamp.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 60) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(pull.isRefreshing());
        main.fragmentHome.refresh();
        idle();
        // The new post now leads the list, so a refresh reads the posts again instead of reusing
        // the first result.
        assertEquals(Arrays.asList("Third", "Second", "First"), descriptions(feed));
    }

    @Test
    public void aRowShowsItsPicturesAndOwnerAndLikesFollowTheData() throws Exception {
        String bob = user("+911111111111", "Bob");
        // Gives Bob a red profile picture, which the row's owner image is later checked against.
        store(bob, jpeg(Color.RED));
        post("Main/Post/" + bob, "Ride zero", "b0");
        // Two images for one post; the second is deleted from storage at once, so the slider's
        // second page has nothing to load.
        String key = post("Main/Post/" + bob, "Ride one", "b1", "gone");
        FirebaseStorage.getInstance().getReference().child("images/gone.jpg").delete();
        String ann = user("+912222222222", "Ann");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        // Row 0 is "Ride one", the newer of Bob's two posts.
        View row = row(main.findViewById(R.id.homerecycler), 0);
        assertEquals("Bob", text(row, R.id.tvppname));
        assertEquals("Ride one", text(row, R.id.tvppdisc));
        assertEquals(pixel(Color.RED), pixel(row.findViewById(R.id.ppprofile)));
        View slide = row(row.findViewById(R.id.postrecycler), 0);
        assertEquals(pixel(Color.BLUE), pixel(slide.findViewById(R.id.sliderimage)));
        // Rebinding the slide to position 1 and idling must leave it with no drawable, not the
        // picture from position 0.
        rebind(slide, 0);
        rebind(slide, 1);
        idle();
        assertNull(((ImageView) slide.findViewById(R.id.sliderimage)).getDrawable());

        // Ann likes Bob's post. Exactly one notification for Bob is expected, typed Like, carrying
        // Ann's id, the post key and her name, and still unvisited ("no").
        row.findViewById(R.id.btnlike).performClick();
        idle();
        assertEquals("Ann", read("Likes/" + key + "/" + ann));
        Map<?, ?> notes = (Map<?, ?>) read("Notification/" + bob);
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals(Arrays.asList(1, "Like", ann, key, "Ann", "no"), Arrays.asList(notes.size(),
                note.get("Type"), note.get("ID"), note.get("Post"), note.get("Name"), note.get("Visited")));
        // With only the viewer liking, the text is "You likes this"; one more liker turns it into
        // "You & 1 others like this".
        assertEquals("You likes this", text(row, R.id.tvlikes));
        db("Likes/" + key + "/carl").setValue("Carl");
        idle();
        assertEquals("You & 1 others like this", text(row, R.id.tvlikes));

        // A second tap removes Ann's like, and her notification with it, so Bob's Notification
        // node is gone entirely.
        row.findViewById(R.id.btnlike).performClick();
        idle();
        assertNull(read("Likes/" + key + "/" + ann));
        assertNull(read("Notification/" + bob));
        // With one liker who is not the viewer, that liker's name is shown.
        assertEquals("Carl likes this", text(row, R.id.tvlikes));

        int before = listeners();
        // Rebinding row 0 to "Ride zero" keeps the listener count unchanged. Dan's later like on
        // "Ride one" then leaves the text empty, so the old post's listener no longer updates this
        // row.
        rebind(row, 1);
        assertEquals(before, listeners());
        idle();
        db("Likes/" + key + "/dan").setValue("Dan");
        idle();
        assertEquals("", text(row, R.id.tvlikes));
    }

    @Test
    public void aDescriptionWithACommaShowsWholeUnderItsOwner() {
        String bob = user("+911111111111", "Bob");
        // The row must show the whole description, comma included, and still show Bob as the
        // owner.
        post("Main/Post/" + bob, "Nice ride, right", "b1");
        user("+912222222222", "Ann");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        View row = row(main.findViewById(R.id.homerecycler), 0);
        assertEquals("Nice ride, right", text(row, R.id.tvppdisc));
        assertEquals("Bob", text(row, R.id.tvppname));
    }

    @Test
    public void onYourOwnPostLikesAndCommentsNotifyNobody() {
        String ann = user("+912222222222", "Ann");
        String key = post("Main/Post/" + ann, "Mine", "a1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.navigationuser)).setSelectedItemId(R.id.navigation_profile);
        idle();
        View row = row(main.findViewById(R.id.Profilerecycler), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btndelete).getVisibility());
        row.findViewById(R.id.btnlike).performClick();
        row.findViewById(R.id.btncmnt).performClick();
        CommentsTest.send("Mine too");
        assertEquals("Ann", read("Likes/" + key + "/" + ann));
        assertNotNull(read("Comments/" + key));
        // Liking and commenting on one's own post stores the like and the comment but writes no
        // notification for the owner.
        assertNull(read("Notification/" + ann));
        assertEquals("You likes this", text(row, R.id.tvlikes));
    }

    @Test
    public void theAdminSeesAllPostsAndDeletesOneWithItsImages() {
        String bob = user("+911111111111", "Bob");
        String key = post("Main/Post/" + bob, "Old", "b1", "b2");
        String ann = user("+912222222222", "Ann");
        post("Main/Post/" + ann, "Ann's", "a1");
        // The admin is signed in without a user record. Only the Motorazy page's Username is set,
        // and a post is added to the page.
        String admin = signIn("+913333333333");
        db("Main/Motorazy/" + admin + "/Username").setValue("Motorazy");
        String page = post("Main/Motorazy/Post/" + admin, "On the page", "m1");
        Admin screen = Robolectric.buildActivity(Admin.class).setup().get();
        idle();
        RecyclerView feed = screen.findViewById(R.id.homerecycler);
        List<String> shown = descriptions(feed);
        // Rows are found by description because the order of the two shown posts is not asserted.
        assertEquals(2, shown.size());
        View row = row(feed, shown.indexOf("Old"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btndelete).getVisibility());
        row.findViewById(R.id.btndelete).performClick();
        yes();
        // Deleting removes only that post's record and both of its images; Ann's post and image
        // stay.
        assertNull(read("Main/Post/" + bob + "/" + key));
        assertNotNull(read("Main/Post/" + ann));
        assertNull(stored("b1"));
        assertNull(stored("b2"));
        assertNotNull(stored("a1"));
        assertEquals("Succesfully Deleted", ShadowToast.getTextOfLatestToast());

        // On the Motorazy page; its image is already gone, and the toast says so.
        FirebaseStorage.getInstance().getReference().child("images/m1.jpg").delete();
        ((BottomNavigationView) screen.findViewById(R.id.navigationadmin)).setSelectedItemId(R.id.Anavigation_profile);
        idle();
        // The Motorazy page post is deleted from the admin's profile tab.
        row(screen.findViewById(R.id.Profilerecycler), 0).findViewById(R.id.btndelete).performClick();
        yes();
        // The record is removed even though its image no longer exists, and the toast reports the
        // storage error instead of success.
        assertNull(read("Main/Motorazy/Post/" + admin + "/" + page));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("does not exist"));
    }
}
