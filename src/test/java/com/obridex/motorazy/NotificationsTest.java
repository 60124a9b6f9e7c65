/*
 * Checks the notification lists shown by Notification_user and Notification_Admin. Entries appear
 * newest first with a line of text for each type, and the background separates visited entries
 * from unvisited ones. A tap marks the entry visited and opens its post in a Home fragment inside
 * the same screen. Entries come from MainAdminTest.noti. Listener counts confirm that refreshing
 * the opened post adds none and that destroying the screen leaves zero.
 */
package com.obridex.motorazy;

import static com.obridex.motorazy.MainAdminTest.noti;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the notification lists of users and the admin, and opening the post an entry is about. */
public class NotificationsTest extends AppTest {

    static int color(View row) {
        // The row background must be a plain ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void aUserSeesNewestFirstAndATapOpensThePost() throws Exception {
        String bob = user("+912222222222", "Bob");
        store(bob, jpeg(Color.RED));
        String me = user("+911111111111", "Ann");
        String key = post("Main/Post/" + me, "My red bike", "pic1");
        // The id cy has no user record. Because noti stores the name Bob, this entry still reads
        // "Bob Like your Post".
        String like = noti(me, "cy", key, "Like", "no");
        db("Likes/" + key + "/" + bob).setValue("Bob");
        noti(me, bob, key, "Cmnt", "yes");
        noti(me, bob, key, "Reply", "no");
        ActivityController<Notification_user> screen = Robolectric.buildActivity(Notification_user.class).setup();
        Notification_user activity = screen.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.notirecycler);
        // Newest first reverses the order of writing: Reply, then Cmnt, then Like.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bob Replied to your Comment", texts(row(list, 0)).get(0));
        assertEquals("Bob Comment on your Post", texts(row(list, 1)).get(0));
        assertEquals("Bob Like your Post", texts(row(list, 2)).get(0));
        // The visited comment is white and the unvisited like is not.
        assertEquals(Color.WHITE, color(row(list, 1)));
        assertTrue(color(row(list, 2)) != Color.WHITE);
        View bobs = row(list, 1);
        // Rebinding Bob's row to position 2 must end with the unvisited color and a ColorDrawable
        // image, not Bob's picture from the earlier binding.
        rebind(bobs, 1);
        RecyclerView.ViewHolder visited = rebind(bobs, 2);
        idle();
        assertTrue(color(visited.itemView) != Color.WHITE);
        assertTrue(((ImageView) visited.itemView.findViewById(R.id.notiprofile)).getDrawable() instanceof ColorDrawable);

        row(list, 2).performClick();
        idle();
        // Tapping the like entry sets its Visited to "yes".
        assertEquals("yes", read("Notification/" + me + "/" + like + "/Visited"));
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.noticonatiner);
        assertTrue(home instanceof Home);
        RecyclerView post = home.getView().findViewById(R.id.homerecycler);
        // The Home fragment shows just the post the entry names, with its owner and the seeded
        // like.
        assertEquals(1, post.getAdapter().getItemCount());
        assertTrue(texts(row(post, 0)).contains("My red bike"));
        assertTrue(texts(row(post, 0)).contains("Ann"));
        assertTrue(texts(row(post, 0)).contains("Bob likes this"));
        int before = listeners();
        ((Home) home).refresh();
        idle();
        assertEquals(before, listeners());
        // Deleting an entry shrinks the open list.
        db("Notification/" + me + "/" + like).removeValue();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        screen.destroy();
        // Destroying the screen detaches every listener, including those of the opened post.
        assertEquals(0, listeners());
    }

    @Test
    public void theAdminOpensAMotorazyPost() throws Exception {
        String bob = user("+912222222222", "Bob");
        String admin = signIn("+911111111111");
        db("Main/Motorazy/" + admin + "/Username").setValue("Moto");
        // The post sits under the Motorazy page, not under Main/Post.
        String key = post("Main/Motorazy/Post/" + admin, "Bike sale", "pic1");
        noti(admin, bob, key, "Like", "no");
        ActivityController<Notification_Admin> screen = Robolectric.buildActivity(Notification_Admin.class).setup();
        Notification_Admin activity = screen.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.notirecycler);
        assertEquals("Bob Like your Post", texts(row(list, 0)).get(0));
        row(list, 0).performClick();
        idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.noticonatiner);
        RecyclerView post = home.getView().findViewById(R.id.homerecycler);
        assertTrue(texts(row(post, 0)).contains("Bike sale"));
        // The opened page post shows the page's Username, Moto, as its owner.
        assertTrue(texts(row(post, 0)).contains("Moto"));
        screen.destroy();
        assertEquals(0, listeners());
    }
}
