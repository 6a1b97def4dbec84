/*
 * Progress callback for queued speech: when an utterance is done, or fails, the next queued one is
 * spoken on the main thread through ResetSpeechTask (kind 0 done, kind 1 error).
 */
package app.main;

import android.os.Handler;
import android.os.Looper;

public final class TtsProgressListener extends android.speech.tts.UtteranceProgressListener {
    public final JsBridge bridge;

    public TtsProgressListener(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        new Handler(Looper.getMainLooper()).post(new ResetSpeechTask(this, utteranceId, 0));
    }

    @Override
    public void onError(String utteranceId) {
        new Handler(Looper.getMainLooper()).post(new ResetSpeechTask(this, utteranceId, 1));
    }
}
