/*
 * Runs one of three background jobs against a stored context, chosen by an integer kind: 0
 * refreshes widget data, 1 syncs the inbox, and any other value sends the push token to the
 * server.
 */
package app.main;

import com.fenretra.app.AccentWidget;
import com.fenretra.app.InboxJob;
import com.fenretra.app.PushService;

public final class StartupTask implements Runnable {
    public final int kind;
    public final android.content.Context context;

    public StartupTask(android.content.Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AccentWidget.fetchWidgetData(context);
                break;
            case 1:
                // Any inbox sync failure is swallowed, so this runnable does not throw from that
                // branch.
                try {
                    InboxJob.syncInbox(context);
                } catch (Exception ignored) {
                }
                break;
            case 2:
            default:
                PushService.sendTokenToServer(context);
                break;
        }
    }
}
