/*
 * Back-invoked callback that forwards each system back event to the activity's handleBack;
 * BackCallbackHelper registers it with the dispatcher.
 */
package app.main;

import com.fenretra.app.MainActivity;

public final class BackInvokedHandler implements android.window.OnBackInvokedCallback {
    public final MainActivity activity;

    public BackInvokedHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        activity.handleBack();
    }
}
