/*
 * Polls the student inbox endpoint in the background and posts a system notification for each new
 * unread item. scheduleSync registers a persisted periodic job under id 4711, and onStartJob hands
 * the work to InboxSyncTask on its own thread. syncInbox makes the HTTP call and keeps an "after"
 * watermark in the accent_inbox prefs, so each poll asks only for newer items. A 401 removes the
 * token and cancels that same job id, and showNotification is shared with FocusAlarm, routing taps
 * to MainActivity.
 */
package com.fenretra.app;

import notify.NotificationHelper;

import sync.InboxSyncTask;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InboxJob — periodic, network-required, persisted background pull of the
 * student notification inbox; shows a notification for each new unread item.
 */
public class InboxJob extends JobService {

    private static final String PREF = "accent_inbox";
    private static final String DEFAULT_ORIGIN = "https://student-portal.example";

    /**
     * Overwritten on each start and interrupted by onStopJob; it holds only the most recent
     * worker.
     */
    public Thread worker;

    @Override public final boolean onStartJob(JobParameters params) {
        worker = new Thread(new InboxSyncTask(this, params, 4));
        worker.start();
        return true; // work continues on the worker thread
    }

    @Override public final boolean onStopJob(JobParameters params) {
        if (worker != null) worker.interrupt();
        return true; // reschedule if stopped
    }

    /** Fetch inbox items newer than the stored watermark and notify for unread ones. */
    public static void syncInbox(Context ctx) throws IOException, JSONException {
        SharedPreferences p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String token = p.getString("token", "");
        String device = p.getString("device", "");
        String origin = p.getString("origin", DEFAULT_ORIGIN);
        // Without both credentials the method returns silently and leaves the watermark untouched.
        if (token.isEmpty() || device.isEmpty()) return;

        String after = p.getString("after", "");
        // The first poll sends no query at all, so the server returns its default page.
        String qs = after.isEmpty() ? "" : ("?after="
                + URLEncoder.encode(after, "UTF-8"));

        HttpURLConnection c = (HttpURLConnection)
                new URL(origin + "/api/student/inbox" + qs).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("X-Device-Id", device);

        int code = c.getResponseCode();
        if (code != 200) c.disconnect();
        if (code == 401) {
            p.edit().remove("token").apply();          // logged out — stop polling
            JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // 4711 matches the id used in scheduleSync, so this cancels the periodic sync itself.
            if (js != null) js.cancel(4711);
            return;
        }
        if (code != 200) return;                        // other statuses: nothing to do

        StringBuilder sb = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                c.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) sb.append(line);
        }
        // A missing "items" array is handled like an empty one; a body that is not a JSON object
        // throws JSONException to the caller.
        JSONArray items = new JSONObject(sb.toString()).optJSONArray("items");
        boolean first = after.isEmpty();

        if (items == null || items.length() == 0) {
            // On a first poll with nothing returned, a fixed epoch timestamp is stored so the next
            // poll is no longer treated as first and its items do notify.
            if (first) p.edit().putString("after", "1970-01-01 00:00:00.000Z").apply();
            return;
        }

        // Backlog guard: persist the newest created regardless; on first run
        // (no watermark) record only — never notify the whole history.
        String newest = items.getJSONObject(0).optString("created", after);
        p.edit().putString("after", newest).apply();
        if (first) return;

        // Oldest-first, at most five; skip read items and keys already shown.
        int n = Math.min(items.length(), 5);
        // Walking from index n-1 down to 0 posts the older of the first five items first, given
        // index 0 is newest; items past the fifth get no notification.
        for (int i = n - 1; i >= 0; i--) {
            JSONObject it = items.getJSONObject(i);
            if (it.optBoolean("read")) continue;
            // The dedup key is "key", falling back to "id"; its hashCode also serves as
            // notification id and request code, so the same key always updates the same
            // notification.
            String key = it.optString("key", it.optString("id"));
            // Keys already in the accent_push "shown" set are skipped, and markShown is called
            // with the key before posting.
            if (ctx.getSharedPreferences("accent_push", Context.MODE_PRIVATE)
                    .getStringSet("shown", new HashSet<>()).contains(key)) continue;
            PushService.markShown(ctx, key);
            String url = it.optString("url");
            showNotification(ctx, key.hashCode(), it.optString("title"),
                    it.optString("body"), url);
        }
    }

    /** Schedule the periodic sync unless it is already pending. */
    public static void scheduleSync(Context ctx) {
        JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) return;
        // Checking pending jobs first avoids calling schedule with the same id, which would
        // replace the existing job and restart its period.
        for (JobInfo j : js.getAllPendingJobs()) {
            if (j.getId() == 4711) return; // already pending
        }
        JobInfo.Builder b = new JobInfo.Builder(4711,
                new ComponentName(ctx, InboxJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(15 * 60 * 1000L)   // every 15 minutes
                .setPersisted(true);            // survive reboot
        try {
            // Scheduling failures are swallowed, leaving no sync scheduled.
            js.schedule(b.build());
        } catch (Exception ignored) {}
    }

    /**
     * Shared notification builder, also used by FocusAlarm. Does nothing
     * without the notification permission on API 33+.
     */
    public static void showNotification(Context ctx, int id, String title, String body, String url) {
        if (android.os.Build.VERSION.SDK_INT >= 33
                && ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                   != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // On API 26+ a channel is required; it is created only when findChannel returns null, so
        // repeated calls do not recreate it.
        if (android.os.Build.VERSION.SDK_INT >= 26
                && NotificationHelper.findChannel(nm) == null) {
            NotificationChannel ch = NotificationHelper.createChannel();
            NotificationHelper.configureChannel(ch);
            nm.createNotificationChannel(ch);
        }
        Intent open = new Intent(ctx, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null url becomes an empty route extra.
        open.putExtra("route", url == null ? "" : url);
        // The notification id doubles as request code, so each notification gets its own tap
        // intent, and FLAG_UPDATE_CURRENT refreshes it when the id is reused.
        PendingIntent openPi = PendingIntent.getActivity(ctx, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Below API 26 the plain builder is used, with no channel.
        Notification.Builder nb = (android.os.Build.VERSION.SDK_INT >= 26)
                ? NotificationHelper.newBuilder(ctx)
                : new Notification.Builder(ctx);
        nb.setSmallIcon(R.drawable.ic_notification)
          .setContentTitle(title)
          .setContentText(body)
          .setStyle(new Notification.BigTextStyle().bigText(body))
          .setContentIntent(openPi)
          .setAutoCancel(true)
          .setColor(0xFF0E7482);
        // Posting with an id that is already showing replaces that notification.
        nm.notify(id, nb.build());
    }
}
