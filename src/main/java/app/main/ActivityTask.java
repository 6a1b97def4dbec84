/*
 * Runs one action on the activity, chosen by kind: 0 reveals the WebView, 1 asks the page to run
 * its permission setup hook if it defines one, and any other value installs an update.
 */
package app.main;

import com.fenretra.app.MainActivity;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.revealWebView();
                break;
            case 1:
                activity.webView.evaluateJavascript("window.__setupPerms && window.__setupPerms()", null);
                break;
            case 2:
            default:
                activity.installUpdate();
                break;
        }
    }
}
