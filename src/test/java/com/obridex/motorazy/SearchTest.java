/*
 * Checks the Search tab of Main and Admin. Typing part of a name lists matching users, and tapping
 * a row opens that user's profile in a dialog, or the Profile tab for one's own row. Likes given
 * from that dialog are stored under the liker's name. The helpers set a query, wait for idle and
 * read the texts of each laid-out row.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 14: the Search tab lists users by part of their name and opens their profiles. */
public class SearchTest extends AppTest {

    /**
     * Sets the query without submitting it, so the list filters as the user types.
     */
    private static List<String> type(Activity screen, String text) {
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery(text, false);
        idle();
        return rows(screen);
    }

    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.searchrecycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.addAll(texts(list.getChildAt(i)));
        }
        return names;
    }

    /**
     * Works only while each row yields exactly one text, so that the name's index in rows() is
     * also the child index.
     */
    private static View row(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.searchrecycler);
        return list.getChildAt(rows(screen).indexOf(name));
    }

    @Test
    public void typingListsMatchingUsersWhoseProfilesOpen() throws Exception {
        String jo = user("+911000000002", "Joanna");
        store(jo, jpeg(Color.RED));
        post("Main/Post/" + jo, "Old climb", "old");
        String key = post("Main/Post/" + jo, "Hill climb", "hill");
        String bob = user("+911000000003", "Bob");
        db("Likes/" + key + "/" + bob).setValue("Bob");
        FirebaseAuth.getInstance().signOut();
        String ann = user("+911000000001", "Ann");
        Main main = tab(Main.class, R.id.navigation_search);
        // AN matches Ann and Joanna in any case and leaves out Bob; sorting keeps the list order
        // out of the check.
        List<String> found = type(main, "AN");
        Collections.sort(found);
        assertEquals(Arrays.asList("Ann", "Joanna"), found);
        RecyclerView list = main.findViewById(R.id.searchrecycler);
        View joanna = row(main, "Joanna");
        int at = list.getChildAdapterPosition(joanna);
        // Rebinding Joanna's row to Ann's position before idle() leaves Joanna's picture load
        // pending. Ann has no picture, so after idle the row must show a plain colour, not
        // Joanna's picture.
        rebind(joanna, at);
        rebind(joanna, list.getChildAdapterPosition(row(main, "Ann")));
        idle();
        assertTrue(((ImageView) joanna.findViewById(R.id.searchprofile)).getDrawable() instanceof ColorDrawable);
        rebind(joanna, at);
        idle();

        int before = listeners();
        // Tapping another user's row opens their profile in a dialog, where Edit and the post's
        // delete button are hidden.
        row(main, "Joanna").performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Joanna", "About Joanna", "Users Posts", "Hill climb")));
        assertFalse(dialog.findViewById(R.id.btneditinfo).isShown());
        View post = row((RecyclerView) dialog.findViewById(R.id.Profilerecycler), 0);
        assertEquals("Joanna", text(post, R.id.tvppname));
        assertEquals(View.GONE, post.findViewById(R.id.btndelete).getVisibility());
        assertEquals("Bob likes this", text(post, R.id.tvlikes));
        // A like is stored under the post key and the liker's id with the liker's name as value; a
        // second click removes it, and the text goes back to Bob alone.
        post.findViewById(R.id.btnlike).performClick();
        idle();
        assertEquals("Ann", read("Likes/" + key + "/" + ann));
        assertEquals("You & 1 others like this", text(post, R.id.tvlikes));
        post.findViewById(R.id.btnlike).performClick();
        idle();
        assertEquals("Bob likes this", text(post, R.id.tvlikes));
        // Once the row is rebound to the other post, a new like on Hill climb must not reach it,
        // so its likes text stays empty.
        rebind(post, 1);
        idle();
        db("Likes/" + key + "/dan").setValue("Dan");
        idle();
        assertEquals("", text(post, R.id.tvlikes));
        dialog.dismiss();
        idle();
        // Dismissing the dialog must bring the listeners() count back to its value from before the
        // dialog opened.
        assertEquals(before, listeners());

        // Tapping one's own row swaps the Profile fragment into Main instead of opening a dialog.
        row(main, "Ann").performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Profile);
        assertTrue(texts(main).contains("About Ann"));
    }

    @Test
    public void theAdminLikesUnderThePageName() {
        String jo = user("+911000000002", "Joanna");
        String key = post("Main/Post/" + jo, "Hill climb", "hill");
        String admin = signIn("+911111111111");
        db("Main/Motorazy/" + admin + "/Username").setValue("Motorazy");
        Admin screen = tab(Admin.class, R.id.Anavigation_search);
        type(screen, "jo");
        row(screen, "Joanna").performClick();
        idle();
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.Profilerecycler), 0).findViewById(R.id.btnlike).performClick();
        idle();
        // The admin's like is stored with the page name from Main/Motorazy, not a user name.
        assertEquals("Motorazy", read("Likes/" + key + "/" + admin));
    }

    @Test
    public void laterChangesToUsersKeepTheListToTheLastQuery() throws Exception {
        String bob = user("+911000000003", "Bob");
        FirebaseAuth.getInstance().signOut();
        user("+911000000001", "Ann");
        Main main = tab(Main.class, R.id.navigation_search);
        assertEquals(Collections.singletonList("Bob"), type(main, "b"));
        int one = listeners();
        assertEquals(Collections.singletonList("Ann"), type(main, "ann"));
        // A new query replaces the previous query's listeners rather than adding to them, so the
        // count stays the same.
        assertEquals(one, listeners());
        db("Main/Users/" + bob + "/Discription").setValue("Rides a red bike");
        idle();
        // A later change to Bob's data must not bring back the results of the earlier query "b".
        assertEquals(Collections.singletonList("Ann"), rows(main));
    }
}
