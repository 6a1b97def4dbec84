/*
 * Push messages: a new token is saved in the accent_push prefs and sent to the server, retried
 * once later through DeferredTask 1 on failure; a message is shown through InboxJob's notification
 * unless its key was already shown by push or by the inbox sync.
 */
package com.fenretra.app;

import android.content.Context;
import android.content.SharedPreferences;

import app.main.DeferredTask;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushService extends FirebaseMessagingService {

    private static final String PREF = "accent_push";
    private static final String DEFAULT_ORIGIN = "https://student-portal.example";
    private static final ScheduledExecutorService RETRY = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onNewToken(String token) {
        getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("token", token).commit();
        if (!sendTokenToServer(this)) RETRY.schedule(new DeferredTask(1, this), 60, TimeUnit.SECONDS);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> d = message.getData();
        String key = d.containsKey("key") ? d.get("key") : String.valueOf(d.get("id"));
        if (getSharedPreferences(PREF, Context.MODE_PRIVATE).getStringSet("shown", new HashSet<>()).contains(key)) return;
        markShown(this, key);
        InboxJob.showNotification(this, key.hashCode(), d.get("title"), d.get("body"), d.get("url"));
    }

    /** Adds a key to the shown set, shared by push and the inbox sync. */
    public static synchronized void markShown(Context ctx, String key) {
        SharedPreferences p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Set<String> shown = new HashSet<>(p.getStringSet("shown", new HashSet<>()));
        shown.add(key);
        p.edit().putStringSet("shown", shown).commit();
    }

    /**
     * POSTs the saved push token with the signed-in session. Blocking network I/O. Returns false
     * only when the server could not take it; without a token or a session there is nothing to send.
     */
    public static boolean sendTokenToServer(Context ctx) {
        String push = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("token", "");
        SharedPreferences p = ctx.getSharedPreferences("accent_inbox", Context.MODE_PRIVATE);
        String token = p.getString("token", "");
        String device = p.getString("device", "");
        String origin = p.getString("origin", DEFAULT_ORIGIN);
        if (push.isEmpty() || token.isEmpty() || device.isEmpty()) return true;
        try {
            HttpURLConnection c = (HttpURLConnection)
                    new URL(origin + "/api/student/push-token").openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(20000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", token);
            c.setRequestProperty("X-Device-Id", device);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().put("token", push).toString().getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            return false;
        }
    }
}
