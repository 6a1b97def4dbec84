/*
 * Runs a job chosen by kind with three untyped arguments whose meaning depends on that kind. Kind
 * 0 speaks text at once through the JS bridge, flushing the queue and creating the engine on first
 * use. Kind 1 passes an intent to its first argument and always runs the third argument's
 * follow-up call. Any other kind looks up a transport backend by the event's name, converts the
 * third argument through it and schedules a follow-up job, logging instead of throwing on failure.
 * The four-argument constructor fixes kind to 2 and its callback, if any, is told of success or
 * failure.
 */
package app.main;

import android.content.Intent;

import com.fenretra.app.MainActivity;

import java.util.logging.Logger;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Q.i_2 callback;

    public ServiceTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.callback = null;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                JsBridge js = (JsBridge) first;
                String text = (String) second;
                String bcp47 = (String) third;
                if (text == null || text.isEmpty()) break;
                MainActivity act = js.activity;
                // Drop anything queued so this text is spoken now.
                act.pendingQueue.clear();
                act.speaking = false;
                act.utteranceId = "";
                java.util.Locale loc;
                // A tag starting with ar maps to Arabic, and exactly en-US (in any case) maps to
                // US English. Everything else, including null, maps to UK English; for example,
                // en-AU yields UK.
                if (bcp47 != null && bcp47.startsWith("ar")) loc = new java.util.Locale("ar");
                else if (bcp47 != null && bcp47.equalsIgnoreCase("en-US")) loc = java.util.Locale.US;
                else loc = java.util.Locale.UK;
                // A new engine speaks the text through TtsSpeakListener once it has initialised.
                // If an engine exists but ttsReady is false, the text is not spoken.
                if (act.tts == null) {
                    // Speak once the engine has initialised.
                    act.tts = new android.speech.tts.TextToSpeech(act.getApplicationContext(), new TtsSpeakListener(js, loc, text));
                } else if (act.ttsReady) {
                    act.tts.setLanguage(loc);
                    // QUEUE_FLUSH replaces whatever the engine is currently saying.
                    act.tts.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "w");
                }
                break;
            case 1:
                l0.i_2 routeOut = (l0.i_2) first;
                Intent routeIntent = (Intent) second;
                P.i_2 cleanup = (P.i_2) third;
                try {
                    routeOut.b(routeIntent);
                } finally {
                    cleanup.a(null);
                }
                break;
            case 2:
            default:
                p.a_2 broker = (p.a_2) first;
                k.j_2 evt = (k.j_2) second;
                k.i_2 enc = (k.i_2) third;
                Logger log = p.a_2.f;
                try {
                    l.h_2 backend = broker.c.a(evt.a);
                    if (backend == null) {
                        String message = "Transport backend '" + evt.a + "' is not registered";
                        log.warning(message);
                        if (callback != null) callback.a(new IllegalArgumentException(message));
                    } else {
                        k.i_2 wire = ((i.c_2) backend).a(enc);
                        s.c_2 scheduler = broker.e;
                        l0.q_2 persist = new l0.q_2(broker, evt, wire, 1);
                        ((r.h_2) scheduler).f(persist);
                        if (callback != null) callback.a(null);
                    }
                } catch (Exception e) {
                    log.warning("Error scheduling event " + e.getMessage());
                    if (callback != null) callback.a(e);
                }
                break;
        }
    }

    public ServiceTask(p.a_2 first, k.j_2 second, Q.i_2 callback, k.i_2 third) {
        kind = 2;
        this.callback = callback;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
