/*
 * Drives the Add tab of Main as a user would, answering each gallery pick with a small JPEG and
 * pressing the post button. It then checks the screen, the branch Main/Post/<uid> and the stored
 * image files. One test follows a full post through to a second user's feed; the other checks that
 * a missing image or a blank description stops the post before anything is written.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 11: the Add tab posts picked images with a description, and other users' feeds show it. */
public class AddPostTest extends AppTest {

    @Test
    public void twoPickedImagesArePostedAndShowInAnotherUsersFeed() throws Exception {
        String me = user("+911000000001", "Ann");
        Main main = tab(Main.class, R.id.navigation_add);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            main.findViewById(R.id.btnselectimage).performClick();
            pick(main, color);
        }
        RecyclerView strip = main.findViewById(R.id.galleryrecycler);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Position 1 shows that the second pick got a row of its own with its picture bound, not
        // only that the count reached two.
        View shown = strip.findViewHolderForAdapterPosition(1).itemView;
        assertNotNull(((ImageView) shown.findViewById(R.id.sliderimage)).getDrawable());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.ploadbar).getVisibility());

        EditText text = main.findViewById(R.id.etpostdisc);
        text.setText("My ride, today");
        main.findViewById(R.id.btnpost).performClick();
        idle();
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // After idle the text is empty and the strip has no rows, because post clears both as soon
        // as it starts the uploads.
        assertEquals("", text.getText().toString());
        assertEquals(0, strip.getAdapter().getItemCount());
        Map<?, ?> posts = (Map<?, ?>) read("Main/Post/" + me);
        assertEquals(1, posts.size());
        String key = (String) posts.keySet().iterator().next();
        Map<?, ?> post = (Map<?, ?>) posts.get(key);
        assertEquals("My ride, today", post.get("Discription"));
        Map<?, ?> images = (Map<?, ?>) post.get("Images");
        assertEquals(2, images.size());
        for (String i : new String[]{"0", "1"}) {
            final byte[][] stored = {null};
            // Each name in the Images map must resolve to images/<name>.jpg in storage; the limit
            // 1 << 20 is 1,048,576 bytes.
            FirebaseStorage.getInstance().getReference().child("images/" + images.get(i) + ".jpg").getBytes(1 << 20)
                    .addOnSuccessListener(bytes -> stored[0] = bytes);
            idle();
            assertNotNull(stored[0]);
        }

        // Signing out, signing in as Bob and building a new Main checks the post from another
        // account, not from Ann's own screen.
        FirebaseAuth.getInstance().signOut();
        user("+911000000002", "Bob");
        Main other = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        assertTrue(texts(other).contains("My ride, today"));
        assertTrue(texts(other).contains("Ann"));
    }

    @Test
    public void anIncompletePostWritesNothing() throws Exception {
        String me = user("+911000000001", "Ann");
        Main main = tab(Main.class, R.id.navigation_add);
        main.findViewById(R.id.btnpost).performClick();
        // With no image picked the error goes on the select button, and the description is not
        // checked yet.
        assertEquals("Please Select an Image", ((TextView) main.findViewById(R.id.btnselectimage)).getError().toString());

        main.findViewById(R.id.btnselectimage).performClick();
        pick(main, Color.RED);
        EditText text = main.findViewById(R.id.etpostdisc);
        text.setText("  ");
        main.findViewById(R.id.btnpost).performClick();
        idle();
        assertEquals("Please Discribe your Post", text.getError().toString());
        // Nothing exists under the user's branch, and the picked image is still in the strip
        // because post never ran to clear it.
        assertNull(read("Main/Post/" + me));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.galleryrecycler)).getAdapter().getItemCount());
    }
}
