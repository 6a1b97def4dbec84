/*
 * Engine init callback that ServiceTask uses for one immediate utterance. It records success in
 * ttsReady and, on success, applies the stored locale and a 0.9 rate, then speaks the text
 * with QUEUE_FLUSH. On failure, the text is dropped.
 */
package app.main;

public final class TtsSpeakListener implements android.speech.tts.TextToSpeech.OnInitListener {
    public final JsBridge owner;
    public final java.util.Locale locale;
    public final String text;

    public TtsSpeakListener(JsBridge owner, java.util.Locale locale, String text) {
        this.owner = owner;
        this.locale = locale;
        this.text = text;
    }

    @Override
    public void onInit(int status) {
        boolean ok = (status == android.speech.tts.TextToSpeech.SUCCESS);
        owner.activity.ttsReady = ok;
        if (ok) {
            owner.activity.tts.setLanguage(this.locale);
            owner.activity.tts.setSpeechRate(0.9f);
            owner.activity.tts.speak(this.text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "w");
        }
    }
}
