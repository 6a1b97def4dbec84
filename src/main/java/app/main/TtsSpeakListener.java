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
        JsBridge b = this.owner;
        boolean ok = (status == android.speech.tts.TextToSpeech.SUCCESS);
        b.activity.ttsReady = ok;
        if (ok) {
            b.activity.tts.setLanguage(this.locale);
            b.activity.tts.setSpeechRate(0.9f);
            b.activity.tts.speak(this.text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "w");
        }
    }
}
