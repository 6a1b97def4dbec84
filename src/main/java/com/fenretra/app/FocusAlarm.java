/*
 * Delivers a focus reminder: createAlarmIntent packs an optional title and body into a broadcast
 * intent, and onReceive passes them to InboxJob.showNotification with the /focus route.
 */
package com.fenretra.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * FocusAlarm — receiver for the focus-block alarm. Shows the notification
 * through InboxJob's shared builder; tapping it opens /focus.
 */
public class FocusAlarm extends BroadcastReceiver {

    /** PendingIntent for the single focus-block alarm; null title or body is left out. */
    public static PendingIntent createAlarmIntent(Context ctx, String title, String body) {
        Intent i = new Intent(ctx, FocusAlarm.class);
        if (title != null) i.putExtra("title", title);
        if (body != null) i.putExtra("body", body);
        // The fixed request code 7100 with FLAG_UPDATE_CURRENT means each call replaces the
        // previous intent's extras instead of creating a second one.
        return PendingIntent.getBroadcast(ctx, 7100, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // Also uses 7100 as the notification id, so a later focus notification replaces an earlier
        // one.
        InboxJob.showNotification(ctx, 7100, intent.getStringExtra("title"),
            intent.getStringExtra("body"), "/focus");
    }
}
