/*
 * Renders every placed instance of the widget from one JSON string cached in the accent_widget
 * prefs. That cache is filled either by a caller through saveWidgetData or by the blocking fetch
 * in fetchWidgetData. Every path ends in updateWidgetViews, which reads the cache, parses it and
 * pushes a single RemoteViews to all instance ids, so the cache is the only state shared between
 * fetch and repaint. Clicks are wired as PendingIntents built by route, each carrying a path in
 * the "route" extra.
 */
package com.fenretra.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import app.main.StartupTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Home-screen widget: streak, weekly XP, daily goal and shortcuts to continue
 * a lesson, review and focus, rendered from the cached /api/student/widget
 * payload. Tapping an area opens MainActivity with a "route" extra.
 */
public class AccentWidget extends AppWidgetProvider {

    /**
     * Prefs file holding the cached payload under the "data" key; a missing or empty value
     * produces the logged-out view.
     */
    private static final String PREF = "accent_widget";
    /**
     * Used only when the accent_inbox prefs hold no "origin" string.
     */
    private static final String DEFAULT_ORIGIN = "https://student-portal.example";

    @Override
    public final void onEnabled(Context context) {
        // Paints from whatever is already cached first, then starts StartupTask on a separate
        // thread instead of running it on the broadcast thread.
        updateWidgetViews(context);
        new Thread(new StartupTask(context, 0)).start();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Periodic and placement updates only repaint from the cache; no network I/O happens here.
        updateWidgetViews(context);
    }

    /** Cache the widget JSON, then repaint every instance; "" blanks the widget. */
    public static void saveWidgetData(Context ctx, String json) {
        // Null is stored as the empty string, which updateWidgetViews treats like unparsable JSON:
        // d stays null and the logged-out view is shown.
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
           .putString("data", json == null ? "" : json).apply();
        updateWidgetViews(ctx);
    }

    public static void updateWidgetViews(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // Returns early when there is no manager or no placed instance, so saveWidgetData still
        // writes the cache but builds no views.
        if (mgr == null) return;
        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, AccentWidget.class));
        if (ids.length == 0) return;

        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.accent_widget);
        String json = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("data", "");
        JSONObject d = null;
        // Any parse failure is swallowed and leaves d null, falling back to the logged-out layout
        // instead of throwing out of the caller.
        try { if (json != null && !json.isEmpty()) d = new JSONObject(json); }
        catch (Exception ignore) {}

        // Root tap target = the dashboard.
        v.setOnClickPendingIntent(R.id.w_root, route(0, ctx, "/"));

        // Without data the fixed texts are shown, the progress bar and action row are hidden, and
        // only the root tap target stays active.
        if (d == null) {
            v.setTextViewText(R.id.w_streak, "أكسنت");
            v.setTextViewText(R.id.w_xp, "");
            v.setTextViewText(R.id.w_goal_label, "");
            v.setViewVisibility(R.id.w_goal, View.GONE);
            v.setTextViewText(R.id.w_message, "افتح التطبيق وسجّل دخولك عشان تشوف مذاكرتك هنا");
            v.setViewVisibility(R.id.w_actions, View.GONE);
        } else {
            // "today" is taken in Africa/Cairo, not the device zone.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("Africa/Cairo"));
            // The cached "day" must equal today's yyyy-MM-dd in that zone; a payload from an
            // earlier day zeroes today's points and swaps in the fixed new-day message, while
            // streak and weekly XP still show the cached values.
            boolean sameDay = fmt.format(new Date()).equals(d.optString("day"));

            int streak = d.optInt("streak");
            // Goal defaults to 10 and is clamped to at least 1 so the progress bar max is never
            // zero; points are capped at the goal, e.g. 14 points with goal 10 shows 10/10 and a
            // full bar.
            int goal = Math.max(1, d.optInt("goal", 10));
            int pts = sameDay ? d.optInt("today_points") : 0;
            v.setTextViewText(R.id.w_streak, "🔥 " + streak + daysWord(streak));
            v.setTextViewText(R.id.w_xp, "⚡ " + d.optInt("xp_week") + " XP");
            v.setTextViewText(R.id.w_goal_label, "هدف النهارده " + Math.min(pts, goal) + "/" + goal);
            v.setViewVisibility(R.id.w_goal, View.VISIBLE);
            v.setProgressBar(R.id.w_goal, goal, Math.min(pts, goal), false);
            v.setTextViewText(R.id.w_message, sameDay
                    ? d.optString("message")
                    : "يوم جديد! ابدأ مذاكرتك 📚");
            v.setViewVisibility(R.id.w_actions, View.VISIBLE);

            JSONObject cont = d.optJSONObject("continue");
            // With no "continue" object the button falls back to the dashboard route.
            String contRoute = (cont != null) ? ("/lesson/" + cont.optString("id")) : "/";
            v.setOnClickPendingIntent(R.id.w_continue_btn, route(1, ctx, contRoute));
            v.setOnClickPendingIntent(R.id.w_review_btn, route(2, ctx, "/review"));
            v.setOnClickPendingIntent(R.id.w_focus_btn, route(3, ctx, "/focus"));
        }
        // One RemoteViews is applied to all ids, so every instance shows identical content.
        mgr.updateAppWidget(ids, v);
    }

    /** Arabic word for the day count. */
    private static String daysWord(int n) {
        // Each result carries a leading space so it can be appended directly after the number; 1,
        // 2 and 3 through 10 get distinct forms, and everything else, including 0 and negatives,
        // gets the first form.
        if (n == 1) return " يوم";
        if (n == 2) return " يومين";
        return (n > 2 && n <= 10) ? " أيام" : " يوم";
    }

    public static PendingIntent route(int requestCode, Context ctx, String path) {
        Intent i = new Intent(ctx, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("route", path);
        // Request codes 9100 plus 0 to 3 keep the four click intents distinct, because they differ
        // only in extras and would otherwise resolve to one PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes the extra on every repaint.
        return PendingIntent.getActivity(ctx, 9100 + requestCode, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // ---- Background fetch + repaint ----

    /**
     * GET /api/student/widget with the credentials in the accent_inbox prefs,
     * cache the body and repaint. Does blocking network I/O, so it must run off
     * the main thread. No-op when no widget is placed; blanks the widget when
     * there are no credentials.
     */
    public static void fetchWidgetData(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // Skips the network call entirely when no widget is placed.
        if (mgr == null || mgr.getAppWidgetIds(
                new ComponentName(ctx, AccentWidget.class)).length == 0) return;
        try {
            SharedPreferences p = ctx.getSharedPreferences("accent_inbox", Context.MODE_PRIVATE);
            String token = p.getString("token", "");
            String device = p.getString("device", "");
            String origin = p.getString("origin", DEFAULT_ORIGIN);
            if (token.isEmpty() || device.isEmpty()) {
                // Logged out — blank the widget.
                saveWidgetData(ctx, "");
                return;
            }
            HttpURLConnection c = (HttpURLConnection)
                    new URL(origin + "/api/student/widget").openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(20000);
            c.setRequestProperty("Authorization", token);
            c.setRequestProperty("X-Device-Id", device);
            // Any non-200 status returns without touching the cache, so the previous payload keeps
            // showing.
            if (c.getResponseCode() != 200) { c.disconnect(); return; }   // 401 purges creds on the next inbox poll
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    c.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) sb.append(line);
            }
            // The body is cached without validation; a non-JSON body only fails at parse time in
            // updateWidgetViews, which then shows the logged-out view.
            saveWidgetData(ctx, sb.toString());
        } catch (Exception ignored) {
            // Offline / transient — keep showing the cached blob.
        }
    }
}
