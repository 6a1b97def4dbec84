/*
 * Applies one boolean setting on the bridge's activity, chosen by kind: privacy mode,
 * keep-screen-on, a combined lock-task mode, or fullscreen. The same enabled value switches each
 * one on or off.
 */
package app.main;

import android.app.Activity;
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
        boolean en = enabled;
        JsBridge b = owner;
        switch (kind) {
            case 0:
                // Kind 0 toggles privacy mode alone, without lock task or any window flags.
                MainActivity.setPrivacyMode(b.activity, en);
                break;
            case 1:
                // Keep the screen on.
                Activity a1 = b.activity;
                if (en) {
                    a1.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    a1.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case 2:
                // Privacy mode together with lock task mode and the screen kept on.
                MainActivity a2 = b.activity;
                // Any exception in this sequence is swallowed. A failing startLockTask leaves
                // privacy mode applied and skips the screen flag and overlay steps.
                try {
                    MainActivity.setPrivacyMode(a2, en);
                    if (en) {
                        a2.startLockTask();
                        a2.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        a2.stopLockTask();
                        a2.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // setHideOverlayWindows exists from API 31; on older devices, overlays are
                    // left unchanged.
                    if (Build.VERSION.SDK_INT >= 31) {
                        a2.getWindow().setHideOverlayWindows(en);
                    }
                } catch (Exception ignored) {}
                break;
            case 3:
            default:
                JsBridge b3 = owner;
                // Kind 3 and any unknown kind go to fullscreen.
                b3.activity.setFullscreen(en);
                break;
        }
    }
}
