package com.obridex.motorazy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system notifications' actions. "click" opens the app at Login, which routes the
 * signed-in user on; "Swipe" needs nothing beyond the dismissal the system already made.
 */
public class Notification_reciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("click".equals(intent.getStringExtra("action"))) {
            Intent login = new Intent(context, Login.class);
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login);
        }
    }
}
