/*
 * The page's JavaScript interface. Each call posts one task to the main thread, except the
 * session, widget and focus-reminder calls, which write their data directly.
 */
package app.main;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.fenretra.app.AccentWidget;
import com.fenretra.app.FocusAlarm;
import com.fenretra.app.InboxJob;
import com.fenretra.app.MainActivity;

public final class JsBridge {
    public final MainActivity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface public void setPrivacyMode(boolean on) { main.post(new FlagTask(this, on, 0)); }
    @JavascriptInterface public void setKeepScreenOn(boolean on) { main.post(new FlagTask(this, on, 1)); }
    @JavascriptInterface public void setLockMode(boolean on) { main.post(new FlagTask(this, on, 2)); }
    @JavascriptInterface public void setFullscreen(boolean on) { main.post(new FlagTask(this, on, 3)); }

    @JavascriptInterface public void startListening(String lang) { main.post(new SettingsTask(this, lang, 0)); }
    @JavascriptInterface public void setTheme(String theme) { main.post(new SettingsTask(this, theme, 1)); }
    @JavascriptInterface public void openSettings(String page) { main.post(new SettingsTask(this, page, 2)); }
    @JavascriptInterface public void openExternal(String url) { main.post(new SettingsTask(this, url, 3)); }

    @JavascriptInterface public void openDndSettings() { main.post(new MainTask(this, 0)); }
    @JavascriptInterface public void stopSpeaking() { main.post(new MainTask(this, 1)); }
    @JavascriptInterface public void stopListening() { main.post(new MainTask(this, 2)); }
    @JavascriptInterface public void requestPermissions() { main.post(new MainTask(this, 3)); }
    @JavascriptInterface public void requestNotificationPermission() { main.post(new MainTask(this, 4)); }
    @JavascriptInterface public void reload() { main.post(new MainTask(this, 6)); }
    @JavascriptInterface public void cancelListening() { main.post(new MainTask(this, 7)); }
    @JavascriptInterface public void installUpdate() { main.post(new ActivityTask(activity, 2)); }

    @JavascriptInterface public void speak(String text, String lang, boolean flush) {
        main.post(new SpeakTask(this, text, lang, flush));
    }

    @JavascriptInterface public void speakNow(String text, String lang) {
        main.post(new ServiceTask(this, text, lang, 0));
    }

    /** The signed-in session, read by the inbox job, the widget and push; null token signs out. */
    @JavascriptInterface public void setSession(String token, String device, String origin) {
        Context ctx = activity.getApplicationContext();
        ctx.getSharedPreferences("accent_inbox", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("device", device).putString("origin", origin)
                .commit();
        if (token != null) InboxJob.scheduleSync(ctx);
        new Thread(new StartupTask(ctx, 0)).start();
    }

    @JavascriptInterface public void signOut() {
        setSession(null, null, null);
    }

    @JavascriptInterface public void setWidgetData(String json) {
        AccentWidget.saveWidgetData(activity.getApplicationContext(), json);
    }

    @JavascriptInterface public void setFocusReminder(long atMillis, String title, String body) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, atMillis, FocusAlarm.createAlarmIntent(activity, title, body));
    }

    @JavascriptInterface public void cancelFocusReminder() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(FocusAlarm.createAlarmIntent(activity, null, null));
    }

    /** Speaks the next queued utterance unless one is playing. */
    public void drainSpeechQueue() {
        if (activity.speaking || activity.tts == null || activity.pendingQueue.isEmpty()) return;
        Object[] next = activity.pendingQueue.poll();
        activity.speaking = true;
        activity.utteranceId = java.util.UUID.randomUUID().toString();
        activity.tts.setLanguage((java.util.Locale) next[1]);
        activity.tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
        activity.tts.speak((String) next[0], android.speech.tts.TextToSpeech.QUEUE_ADD, null, activity.utteranceId);
    }
}
