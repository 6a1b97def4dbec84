package com.fenretra.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void newTokenReachesServerAndMessageIsShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushService service = Robolectric.buildService(PushService.class).create().get();
        try (Portal portal = new Portal(app, new JSONObject())) {
            // The data file is read right after this call, so the token must be posted before
            // onNewToken returns.
            service.onNewToken("push-1");
            assertEquals("push-1", portal.read().getJSONArray("push_tokens").getString(0));
        }
        // The portal is closed by this point, so showing the message must not need the server.
        RemoteMessage message = new RemoteMessage(Map.of("key", "k1", "title", "Hello", "body", "b", "url", "/inbox/1"));
        service.onMessageReceived(message);
        service.onMessageReceived(message);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("/inbox/1", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getStringExtra("route"));
    }
}
