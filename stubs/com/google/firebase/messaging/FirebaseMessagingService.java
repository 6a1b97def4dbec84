/*
 * Stand-in for Firebase Cloud Messaging's service base class, a Google push service that can't be
 * reached here. It delivers nothing by itself: the push service calls these members on the
 * subclass, as tests do.
 */
package com.google.firebase.messaging;

public abstract class FirebaseMessagingService extends android.app.Service {
    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
