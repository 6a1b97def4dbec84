/*
 * Runs a delayed job chosen by kind against one untyped target, casting the target to the type
 * that job expects; a kind paired with the wrong target fails with ClassCastException. Kind 0
 * restarts listening for a SpeechListener's activity, as its retry path uses. Kind 1 resends the
 * push token. Kind 2 saves a queue of strings to shared preferences. Kind 3 logs a slow-intent
 * warning with the intent's action before calling into the target. Any other value wraps the
 * target and passes it to one of its members.
 */
package app.main;

import android.content.SharedPreferences;
import android.util.Log;

import com.fenretra.app.PushService;

import java.util.ArrayDeque;

import l0.L;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SpeechListener sl = (SpeechListener) target;
                sl.activity.startListening(true);
                break;
            case 1:
                PushService ps = (PushService) target;
                PushService.sendTokenToServer(ps.getApplicationContext());
                break;
            case 2:
                T.v_2 entry = (T.v_2) target;
                // Holding the deque's monitor through the join and the commit means writers that
                // also lock it cannot change it mid-join.
                synchronized (entry.d) {
                    SharedPreferences.Editor editor = ((SharedPreferences) entry.a).edit();
                    String key = (String) entry.b;
                    // Join the queued items, each followed by the separator.
                    StringBuilder joined = new StringBuilder();
                    for (String item : (ArrayDeque<String>) entry.d) {
                        joined.append(item);
                        joined.append((String) entry.c);
                    }
                    // commit() writes synchronously inside the lock. Example: items a and b with
                    // separator ; store "a;b;", including the trailing separator.
                    editor.putString(key, joined.toString()).commit();
                }
                break;
            case 3:
                L wakeService = (L) target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: "
                        + wakeService.a.getAction() + " finishing.");
                wakeService.b.c(null);
                break;
            case 4:
            default:
                q.k_2 qu = (q.k_2) target;
                T.a_2 vb = new T.a_2(10, qu);
                ((r.h_2) qu.d).f(vb);
                break;
        }
    }
}
