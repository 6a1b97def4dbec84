/*
 * Value callback for a JavaScript evaluation that lets the page veto closing. A null result also
 * finishes the activity, because equals is called on the literal and tolerates null.
 */
package app.main;

import com.fenretra.app.MainActivity;

public final class ExitCallback implements android.webkit.ValueCallback<String> {
    public final MainActivity activity;

    public ExitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String v) {
        // Anything other than "true" from the page closes the activity.
        if (!"true".equals(v)) {
            activity.finish();
        }
    }
}
