/* Stand-in for Firebase Cloud Messaging's push message: only its data map. */
package com.google.firebase.messaging;

public class RemoteMessage {
    private final java.util.Map<String, String> data;

    public RemoteMessage(java.util.Map<String, String> data) {
        this.data = data;
    }

    public java.util.Map<String, String> getData() {
        return data;
    }
}
