package com.fenretra.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {

    static JSONObject item(int n, boolean read) throws Exception {
        return new JSONObject().put("id", "i" + n).put("title", "t" + n).put("body", "b" + n)
                .put("url", "/inbox/" + n).put("read", read).put("created", String.format("2026-12-%02d 10:00:00.000Z", n));
    }

    static void poll(InboxJob job) throws Exception {
        job.onStartJob(null);
        job.worker.join(20000);
    }

    static Set<String> titles(List<Notification> list) {
        Set<String> s = new HashSet<>();
        for (Notification n : list) s.add(n.extras.getString(Notification.EXTRA_TITLE));
        return s;
    }

    @Test
    public void firstPollRecordsOnlyThenNewUnreadItemsAreNotifiedOnceAnd401SignsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        InboxJob job = Robolectric.buildService(InboxJob.class).create().get();
        JSONArray inbox = new JSONArray().put(item(1, false)).put(item(2, false));
        try (Portal portal = new Portal(app, new JSONObject().put("inbox", inbox))) {
            poll(job);
            assertEquals(0, shadowOf(nm).getAllNotifications().size());
            assertEquals("2026-12-02 10:00:00.000Z", app.getSharedPreferences("accent_inbox", 0).getString("after", ""));

            for (int n = 3; n <= 9; n++) inbox.put(item(n, n == 7));
            PushService.markShown(app, "i6");          // already shown by push
            portal.write(portal.read().put("inbox", inbox));
            poll(job);
            // The five newest are 9..5: 7 is read, 6 was shown; 4 and 3 are past the limit.
            assertEquals(Set.of("t5", "t8", "t9"), titles(shadowOf(nm).getAllNotifications()));

            poll(job);
            assertEquals(3, shadowOf(nm).getAllNotifications().size());

            InboxJob.scheduleSync(app);
            JobScheduler js = app.getSystemService(JobScheduler.class);
            assertNotNull(js.getPendingJob(4711));
            portal.write(portal.read().put("token", "other"));
            poll(job);
            assertFalse(app.getSharedPreferences("accent_inbox", 0).contains("token"));
            assertNull(js.getPendingJob(4711));
        }
    }
}
