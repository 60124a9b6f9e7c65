/*
 * Drives the comment and reply dialogs that open from a feed row's Comment button and checks both
 * the database nodes they write and the rows they show. Each test seeds users and a post, builds
 * Main, opens a dialog from the first feed row, and submits text with send. The helpers only and
 * fields pick out a single pushed child and compare a few of its fields. A listener count taken
 * before a dialog opens is compared again after it is dismissed, so any listener the dialog leaves
 * attached fails the test. FeedTest also calls send.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 8 and 9: comments on a post and replies to a comment, from a feed row's Comment button. */
public class CommentsTest extends AppTest {

    /** Types text into the latest comment or reply dialog and sends it. */
    static Dialog send(String text) {
        // Writes to whichever dialog was shown last, so after a reply dialog opens on top of the
        // comment dialog, the text goes into the reply dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etcmnt)).setText(text);
        // The send button shares the id btncmnt with a feed row's Comment button, so it is looked
        // up inside the dialog, not the activity.
        dialog.findViewById(R.id.btncmnt).performClick();
        idle();
        return dialog;
    }

    /**
     * Callers fetch this row again after the data changes instead of keeping an older view,
     * because the list may have rebuilt it.
     */
    static View item(Dialog dialog) {
        return row((RecyclerView) dialog.findViewById(R.id.cmntrecycler), 0);
    }

    /** The only child of path, checking there is one. */
    static Map<?, ?> only(String path) {
        // Pushed keys cannot be predicted, so the single child is taken by iterating rather than
        // by key.
        Map<?, ?> children = (Map<?, ?>) read(path);
        // Exactly one child is required, so a duplicate write fails here.
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }

    /** The values at the first three keys, and whether the fourth is there. */
    static List<Object> fields(Map<?, ?> map, String... keys) {
        // keys needs at least four entries. The fourth is checked only for presence, so a value
        // the test cannot predict is still required. Example: fields(comment, "Name", "Comment",
        // "ID", "Time") gives [Ann, Cool bike, Ann's id, true].
        return Arrays.asList(map.get(keys[0]), map.get(keys[1]), map.get(keys[2]), map.get(keys[3]) != null);
    }

    @Test
    public void aCommentIsSentCountedAndDeletedByItsAuthor() throws Exception {
        String bob = user("+911111111111", "Bob");
        String key = post("Main/Post/" + bob, "Ride", "b1");
        String ann = user("+912222222222", "Ann");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        View row = row(main.findViewById(R.id.homerecycler), 0);
        // The baseline count; the same count is expected once the dialog is dismissed at the end.
        int before = listeners();
        row.findViewById(R.id.btncmnt).performClick();
        // Empty and space-only text must write nothing, so the post's Comments node is still
        // absent afterwards.
        send("");
        send(" ");
        assertNull(read("Comments/" + key));

        Dialog dialog = send("Cool bike");
        // The assertions treat Ann, the last user created, as signed in; Bob owns the post, so Bob
        // gets the Cmnt notification.
        assertEquals(Arrays.asList("Ann", "Cool bike", ann, true), fields(only("Comments/" + key), "Name", "Comment", "ID", "Time"));
        assertEquals(Arrays.asList("Cmnt", ann, key, true), fields(only("Notification/" + bob), "Type", "ID", "Post", "Time"));
        // One comment reads "1 Comments"; after the deletion below, the text is empty rather than
        // a zero count.
        assertEquals("1 Comments", text(row, R.id.tvcmnts));
        View item = item(dialog);
        assertEquals("Cool bike", text(item, R.id.cmnttext));
        item.findViewById(R.id.cmntdelete).performClick();
        FeedTest.yes();
        assertNull(read("Comments/" + key));
        assertEquals("", text(row, R.id.tvcmnts));

        // These comments are written straight to the database, not through the dialog, so the list
        // must follow data changes it did not cause. Ann's is pushed first.
        for (String id : new String[]{ann, bob}) {
            db("Comments/" + key).push().setValue(map("Name", "N", "Comment", "C", "ID", id, "Time", "T"));
        }
        idle();
        item = item(dialog);
        // Row 0 is Ann's comment, so the signed-in author sees its delete button.
        assertEquals(View.VISIBLE, item.findViewById(R.id.cmntdelete).getVisibility());
        int shown = listeners();
        // Moving the same view to Bob's comment leaves the count unchanged right after the rebind,
        // so a recycled row replaces its listener instead of adding one. After idle, the delete
        // button hides.
        rebind(item, 1);
        assertEquals(shown, listeners());
        idle();
        assertEquals(View.GONE, item.findViewById(R.id.cmntdelete).getVisibility());
        dialog.dismiss();
        idle();
        // Dismissing the dialog must detach every listener it attached.
        assertEquals(before, listeners());
    }

    @Test
    public void aReplyIsSentCountedAndDeletedOnlyByItsAuthor() throws Exception {
        String bob = user("+911111111111", "Bob");
        String key = post("Main/Post/" + bob, "Ride", "b1");
        // The comment and its first reply go in with one setValue on the comment node. The reply
        // sits as a pushed child beside the comment's own fields.
        DatabaseReference comment = db("Comments/" + key).push();
        Map<String, Object> values = map("Name", "Bob", "Comment", "Hi", "ID", bob, "Time", "01 Jan 2024 10:00 AM");
        // This push only generates a key for the reply; nothing is stored until comment.setValue.
        DatabaseReference first = comment.push();
        values.put(first.getKey(), map("Name", "Bob", "Reply", "Me too", "ID", bob, "Time", "01 Jan 2024 10:05 AM"));
        comment.setValue(values);
        String ann = user("+912222222222", "Ann");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        row(main.findViewById(R.id.homerecycler), 0).findViewById(R.id.btncmnt).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        View item = item(comments);
        // Bob wrote the comment and Ann is signed in, so its delete button is hidden.
        assertEquals(View.GONE, item.findViewById(R.id.cmntdelete).getVisibility());
        // The count comes from the single pushed reply child.
        assertEquals("1 Replies", text(item, R.id.replycount));
        int before = listeners();
        // Opens the reply dialog, which is now the latest one, so send writes a reply instead of a
        // new comment.
        item.findViewById(R.id.tvreply).performClick();
        Dialog replies = send("Thanks");

        String path = "Comments/" + key + "/" + comment.getKey();
        Map<?, ?> node = (Map<?, ?>) read(path);
        // values holds the comment's fields and the first reply's key. Removing them leaves only
        // the key of the reply just sent.
        node.keySet().removeAll(values.keySet());
        assertEquals(1, node.size());
        Map<?, ?> reply = (Map<?, ?>) node.values().iterator().next();
        assertEquals(Arrays.asList("Ann", "Thanks", ann, true), fields(reply, "Name", "Reply", "ID", "Time"));
        assertEquals(Arrays.asList("Reply", ann, key, true), fields(only("Notification/" + bob), "Type", "ID", "Post", "Time"));
        // The count on the comment row updates to 2 while the reply dialog is still open.
        assertEquals("2 Replies", text(item(comments), R.id.replycount));

        RecyclerView list = replies.findViewById(R.id.cmntrecycler);
        // Row 0 is Bob's seeded reply, so there is no delete button for Ann.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.repdelete).getVisibility());
        View line = row(list, 1);
        assertEquals("Thanks", text(line, R.id.replytext));
        int shown = listeners();
        // Rebinding to Bob's reply adds no listener and hides the delete button. Rebinding back to
        // position 1 restores Ann's reply with its button, which is then clicked.
        rebind(line, 0);
        assertEquals(shown, listeners());
        idle();
        assertEquals(View.GONE, line.findViewById(R.id.repdelete).getVisibility());
        rebind(line, 1);
        idle();
        line.findViewById(R.id.repdelete).performClick();
        FeedTest.yes();
        // The node now equals exactly what was seeded, so only Ann's reply was removed.
        assertEquals(values, read(path));
        assertEquals("1 Replies", text(item(comments), R.id.replycount));
        replies.dismiss();
        idle();
        assertEquals(before, listeners());
    }
}
