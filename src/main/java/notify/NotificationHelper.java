/*
 * The one notification channel of the app's inbox, focus and push notifications.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationHelper {
    public static final String CHANNEL_ID = "accent_inbox";

    public static NotificationChannel findChannel(NotificationManager nm) {
        return nm.getNotificationChannel(CHANNEL_ID);
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "الإشعارات", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("رسايل المذاكرة والتذكيرات");
    }

    public static Notification.Builder newBuilder(Context ctx) {
        return new Notification.Builder(ctx, CHANNEL_ID);
    }
}
