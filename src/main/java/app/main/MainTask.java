/*
 * Runs one main-thread action on the activity held by a JsBridge, chosen by kind. Kind 0 opens Do
 * Not Disturb settings. Kinds 3 and 4 request runtime permissions. Kind 1 stops speech output.
 * Kind 2 stops listening and arms a kind-5 timeout, and kind 5 reports no match if the session is
 * still open. Kind 6 reloads the web app. Any other value ends and cancels recognition.
 */
package app.main;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;

import com.fenretra.app.MainActivity;

public final class MainTask implements Runnable {
    public final int kind;
    public final JsBridge owner;

    public MainTask(JsBridge owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                try {
                    // The Do Not Disturb action is a raw string. If no activity handles it,
                    // startActivity throws and the sound settings page is tried instead; a second
                    // failure is ignored.
                    owner.activity.startActivity(new android.content.Intent(
                            "android.settings.ZEN_MODE_SETTINGS"));
                } catch (Exception e) {
                    // Fall back to the sound settings page.
                    try {
                        owner.activity.startActivity(new android.content.Intent(
                                android.provider.Settings.ACTION_SOUND_SETTINGS));
                    } catch (Exception ignored) {}
                }
                break;
            case 1:
                // Stop speech and drop anything queued.
                // This is the same reset that SpeakTask and ServiceTask perform before new speech.
                // tts.stop runs only once the engine has reported a successful init.
                owner.activity.pendingQueue.clear();
                owner.activity.speaking = false;
                owner.activity.utteranceId = "";
                if (owner.activity.tts != null && owner.activity.ttsReady) owner.activity.tts.stop();
                break;
            case 2:
                SpeechRecognizer sr = owner.activity.speechRecognizer;
                // Skips when no recognizer exists or the session has already ended, so no timeout
                // is armed for a finished session.
                if (sr != null && !owner.activity.speechIdle) {
                    try { sr.stopListening(); } catch (Exception ignored) {}
                    // If neither a result nor an error arrives, case 5 reports
                    // ERROR_NO_MATCH after 1.5 s.
                    new Handler(Looper.getMainLooper()).postDelayed(new MainTask(owner, 5), 1500);
                }
                break;
            case 3:
                // The asked flag is saved before any check, so it is set even when every
                // permission is already granted and no dialog appears.
                owner.activity.getSharedPreferences("accent_inbox", android.content.Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply();
                java.util.ArrayList<String> need = new java.util.ArrayList<>();
                // POST_NOTIFICATIONS is checked only from API 33; older devices are asked only for
                // the microphone.
                if (Build.VERSION.SDK_INT >= 33
                        && owner.activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                    need.add(android.Manifest.permission.POST_NOTIFICATIONS);
                }
                if (owner.activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    need.add(android.Manifest.permission.RECORD_AUDIO);
                }
                if (!need.isEmpty()) {
                    // Request code 2003 here and 2001 in kind 4 let the two requests be told apart
                    // in their results.
                    owner.activity.requestPermissions(need.toArray(new String[0]), 2003);
                }
                break;
            case 4:
                String[] perms = {android.Manifest.permission.POST_NOTIFICATIONS};
                owner.activity.requestPermissions(perms, 2001);
                break;
            case 5:
                // Report ERROR_NO_MATCH if the session is still open after stopListening().
                if (!owner.activity.speechIdle) {
                    MainActivity.deliverSpeechResult(owner.activity, String.valueOf(SpeechRecognizer.ERROR_NO_MATCH));
                }
                break;
            case 6:
                // ready is cleared before loadUrl, so it reads false while the page reloads.
                owner.activity.ready = false;
                WebView wv = owner.activity.webView;
                if (wv != null) wv.loadUrl("https://webapp.example/app/");
                break;
            default:
                // speechIdle is set before cancel, so any SpeechListener callbacks that follow are
                // ignored.
                owner.activity.speechIdle = true;
                try {
                    if (owner.activity.speechRecognizer != null) owner.activity.speechRecognizer.cancel();
                } catch (Exception ignored) {}
                break;
        }
    }
}
