/*
 * Checks the two actions on the system notification that Main raises for an unseen like:
 * dismissing it starts nothing, and tapping it starts Login. A like entry marked Visited "no" is
 * pushed for the signed-in user before Main starts.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 16: the actions of the system notifications that Main posts. */
public class ReceiverTest extends AppTest {

    @Test
    public void tappingANotificationOpensTheAppAndDismissingItDoesNothing() throws Exception {
        String uid = user("+913333333333", "Ravi");
        Map<String, Object> like = new HashMap<>();
        like.put("ID", "someone");
        like.put("Name", "Asha");
        like.put("Post", "post1");
        like.put("Time", "01 Jan 2026 10:00 AM");
        like.put("Type", "Like");
        like.put("Visited", "no");
        db("Notification/" + uid).push().setValue(like);
        // Starting Main with one pending like posts exactly one notification.
        Robolectric.buildActivity(Main.class).setup();
        idle();
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // Drains the activities started so far, so the checks below see only what the
        // notification's intents start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        posted.get(0).deleteIntent.send();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Tapping opens Login, the launcher activity, rather than Main.
        posted.get(0).contentIntent.send();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), started.getComponent().getClassName());
    }
}
