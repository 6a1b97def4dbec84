/*
 * Static helper that hooks a BackInvokedHandler into a window's back dispatcher, so system back
 * events reach the activity's handleBack.
 */
package app.main;

// Registers the back callback at default priority.

public abstract class BackCallbackHelper {
    public static void registerBackCallback(android.window.OnBackInvokedDispatcher dispatcher,
                                            BackInvokedHandler callback) {
        dispatcher.registerOnBackInvokedCallback(
                android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
