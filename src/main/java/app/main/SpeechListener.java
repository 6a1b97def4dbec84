/*
 * Relays speech recognizer callbacks to the page and to the activity's shared session fields.
 * Progress events become calls to optional page hooks through runScript. Partial results are kept
 * in partialSpeech so that errors and thin final results can fall back on them. speechIdle marks
 * the session as ended: once it is set, errors, results and level updates are dropped.
 */
package app.main;

import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.fenretra.app.MainActivity;

public final class SpeechListener implements android.speech.RecognitionListener {
    public final MainActivity activity;

    public SpeechListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReadyForSpeech(android.os.Bundle p0) {
        // Each hook is guarded with &&, so nothing fails if the page has not defined it.
        activity.runScript("window.__onListenState && window.__onListenState('ready')");
    }

    @Override
    public void onBeginningOfSpeech() {
        activity.runScript("window.__onListenState && window.__onListenState('speech')");
    }

    @Override
    public void onRmsChanged(float db) {
        // Throttle level updates to one per 120 ms.
        long now = System.currentTimeMillis();
        // Example: events at 0, 50 and 130 ms. The one at 50 ms is dropped, and the one at 130 ms
        // is sent because 130 − 0 ≥ 120.
        if (activity.speechIdle || now - activity.lastEventTime < 120) return;
        activity.lastEventTime = now;
        // Map the level to [0, 1].
        float norm = Math.max(0f, Math.min(1f, (db + 2f) / 12f));
        // A level of −2 dB maps to 0 and 10 dB maps to 1; for example, 4 dB gives (4+2)/12 = 0.50.
        // Locale.US keeps a dot as the decimal separator, so the script parses the number.
        activity.runScript("window.__onListenLevel && window.__onListenLevel("
                + String.format(java.util.Locale.US, "%.2f", norm) + ")");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // Partial and final results are used instead, so ignore.
    }

    @Override
    public void onEndOfSpeech() {
        activity.runScript("window.__onListenState && window.__onListenState('end')");
    }

    @Override
    public void onError(int error) {
        // Ignore errors once the session has ended.
        if (activity.speechIdle) return;
        boolean retryable = (error == SpeechRecognizer.ERROR_CLIENT)
                || (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
                || (error == SpeechRecognizer.ERROR_SERVER_DISCONNECTED);
        // Retry these errors once, unless a partial result was already captured.
        if (retryable && activity.retryCount < 1 && activity.partialSpeech.isEmpty()) {
            activity.retryCount++;
            // The retry restarts listening on the main looper after 300 ms through DeferredTask
            // kind 0, and returns without reporting the error.
            new Handler(Looper.getMainLooper()).postDelayed(
                new DeferredTask(0, this), 300);
            return;
        }
        // These three errors reach this point only when the retry is spent or a partial exists.
        // Their recognizer is destroyed and its reference cleared; other errors keep it.
        if (error == SpeechRecognizer.ERROR_CLIENT
                || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY
                || error == SpeechRecognizer.ERROR_SERVER_DISCONNECTED) {
            try { activity.speechRecognizer.destroy(); } catch (Exception ignored) {}
            activity.speechRecognizer = null;
        }
        MainActivity.deliverSpeechResult(activity, String.valueOf(error));
    }

    @Override
    public void onPartialResults(android.os.Bundle res) {
        java.util.ArrayList<String> matches = (res == null) ? null
                : res.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Blank or missing partials are skipped, leaving any earlier partial in place.
        if (matches == null || matches.isEmpty() || matches.get(0) == null || matches.get(0).trim().isEmpty()) return;
        activity.partialSpeech = matches.get(0).trim();
        activity.runScript("window.__onListenPartial && window.__onListenPartial("
                + org.json.JSONObject.quote(activity.partialSpeech) + ")");
    }

    @Override
    public void onEvent(int eventType, android.os.Bundle params) {
        // Not used.
    }

    @Override
    public void onResults(android.os.Bundle res) {
        // Ignore results once the session has ended.
        if (activity.speechIdle) return;
        java.util.ArrayList<String> matches = (res == null) ? null
                : res.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Example: partial "turn on the lights" (4 words) and final "lights" (1 word); the partial
        // is inserted at index 0.
        if (matches != null && !matches.isEmpty() && !activity.partialSpeech.isEmpty() && matches.get(0).trim().split("\\s+").length < activity.partialSpeech.trim().split("\\s+").length) {
            // The final result has fewer words than the partial, so put the partial first.
            matches.add(0, activity.partialSpeech);
        }
        // If no final results came back but a partial did, use the partial.
        if ((matches == null || matches.isEmpty()) && !activity.partialSpeech.isEmpty()) {
            matches = new java.util.ArrayList<>();
            matches.add(activity.partialSpeech);
        }
        // The session is marked ended before reporting, so a late onError or onResults for it is
        // ignored.
        activity.speechIdle = true;
        if (matches == null || matches.isEmpty()) {
            activity.sendSpeechResult(false, null, String.valueOf(SpeechRecognizer.ERROR_NO_MATCH));
            return;
        }
        activity.sendSpeechResult(true, matches, null);
    }
}
