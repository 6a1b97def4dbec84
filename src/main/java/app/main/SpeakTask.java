/*
 * Adds one utterance and its locale to the activity's pendingQueue and makes sure it is spoken.
 * The first call creates the engine, whose TtsInitListener drains the queue once ready; later
 * calls drain it directly. With flush set, the queue, utteranceId and speaking are reset and
 * current speech is stopped first.
 */
package app.main;

import com.fenretra.app.MainActivity;

public final class SpeakTask implements Runnable {
    public final JsBridge owner;
    public final String text;
    public final String locale;
    public final boolean flush;

    public SpeakTask(JsBridge owner, String text, String locale, boolean flush) {
        this.owner = owner;
        this.text = text;
        this.locale = locale;
        this.flush = flush;
    }

    @Override
    public void run() {
        if (this.text == null || this.text.isEmpty()) return;
        java.util.Locale loc;
        if (this.locale != null && this.locale.startsWith("ar")) loc = new java.util.Locale("ar");
        else if (this.locale != null && this.locale.equalsIgnoreCase("en-US")) loc = java.util.Locale.US;
        else loc = java.util.Locale.UK;
        MainActivity act = this.owner.activity;
        if (flush) {
            act.pendingQueue.clear();
            act.speaking = false;
            act.utteranceId = "";
            if (act.tts != null && act.ttsReady) act.tts.stop();
        }
        act.pendingQueue.add(new Object[]{this.text, loc});
        if (act.tts == null) {
            // While an existing engine has not reported success, ttsReady is false and calls
            // here only add to the queue; a successful onInit then drains it.
            act.tts = new android.speech.tts.TextToSpeech(act.getApplicationContext(), new TtsInitListener(this.owner));
        } else if (act.ttsReady) {
            this.owner.drainSpeechQueue();
        }
    }
}
