/*
 * Engine init callback for queued speech. It records whether init succeeded in ttsReady and,
 * on success, sets a 0.9 speech rate and drains the queue that SpeakTask fills.
 */
package app.main;

public final class TtsInitListener implements android.speech.tts.TextToSpeech.OnInitListener {
    public final JsBridge owner;

    public TtsInitListener(JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int status) {
        boolean ok = (status == android.speech.tts.TextToSpeech.SUCCESS);
        owner.activity.ttsReady = ok;
        if (ok) {
            owner.activity.tts.setSpeechRate(0.9f);
            owner.drainSpeechQueue();
        }
    }
}
