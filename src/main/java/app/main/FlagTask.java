/*
 * Applies one boolean setting on the bridge's activity, chosen by kind: privacy mode,
 * keep-screen-on, a combined lock-task mode, or fullscreen. The same enabled value switches each
 * one on or off.
 */
package app.main;

import android.os.Build;

import com.fenretra.app.MainActivity;

public final class FlagTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final boolean enabled;

    public FlagTask(JsBridge owner, boolean enabled, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Kind 0 toggles privacy mode alone, without lock task or any window flags.
                MainActivity.setPrivacyMode(owner.activity, enabled);
                break;
            case 1:
                // Keep the screen on.
                if (enabled) {
                    owner.activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    owner.activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case 2:
                // Privacy mode together with lock task mode and the screen kept on.
                // Any exception in this sequence is swallowed. A failing startLockTask leaves
                // privacy mode applied and skips the screen flag and overlay steps.
                try {
                    MainActivity.setPrivacyMode(owner.activity, enabled);
                    if (enabled) {
                        owner.activity.startLockTask();
                        owner.activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        owner.activity.stopLockTask();
                        owner.activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // setHideOverlayWindows exists from API 31; on older devices, overlays are
                    // left unchanged.
                    if (Build.VERSION.SDK_INT >= 31) {
                        owner.activity.getWindow().setHideOverlayWindows(enabled);
                    }
                } catch (Exception ignored) {}
                break;
            case 3:
            default:
                // Kind 3 and any unknown kind go to fullscreen.
                owner.activity.setFullscreen(enabled);
                break;
        }
    }
}
