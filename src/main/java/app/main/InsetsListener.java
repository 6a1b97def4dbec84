/*
 * Applies window insets to the layout. The WebView gets margins on all four sides, and a separate
 * spacer view is sized to the bottom system inset. On API 30 and above, the system bars and
 * display cutout are combined, and the WebView's bottom margin grows to clear an open keyboard.
 * Below 30, the legacy system-window insets are used for both the WebView and the spacer. The
 * insets are returned unconsumed.
 */
package app.main;

import android.os.Build;

import com.fenretra.app.MainActivity;

public final class InsetsListener implements android.view.View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final android.widget.FrameLayout.LayoutParams webViewParams;
    public final android.widget.FrameLayout.LayoutParams spacerParams;

    public InsetsListener(MainActivity activity,
                          android.widget.FrameLayout.LayoutParams webViewParams,
                          android.widget.FrameLayout.LayoutParams spacerParams,
                          android.view.View spacerView) {
        this.activity = activity;
        this.webViewParams = webViewParams;
        this.spacerParams = spacerParams;
        this.spacer = spacerView;
    }

    public final android.view.View spacer;

    @Override
    public android.view.WindowInsets onApplyWindowInsets(android.view.View v,
                                                          android.view.WindowInsets ins) {
        int l, t, r, b, webViewBottom;
        if (Build.VERSION.SDK_INT >= 30) {
            android.graphics.Insets sys = ins.getInsets(
                    android.view.WindowInsets.Type.systemBars()
                            | android.view.WindowInsets.Type.displayCutout());
            // Keyboard inset; the WebView bottom uses whichever of this and
            // the system-bar bottom inset is larger.
            android.graphics.Insets ime = ins.getInsets(
                    android.view.WindowInsets.Type.ime());
            l = sys.left;
            t = sys.top;
            r = sys.right;
            b = sys.bottom;
            webViewBottom = Math.max(sys.bottom, ime.bottom);
        } else {
            l = ins.getSystemWindowInsetLeft();
            t = ins.getSystemWindowInsetTop();
            r = ins.getSystemWindowInsetRight();
            b = ins.getSystemWindowInsetBottom();
            webViewBottom = b;
        }
        // Example: a 48 px bottom bar with a 700 px keyboard open gives a bottom margin of 700.
        // With the keyboard closed, ime.bottom is 0 and the margin is 48.
        webViewParams.setMargins(l, t, r, webViewBottom);
        activity.webView.setLayoutParams(webViewParams);
        // The spacer takes only the system-bar bottom inset, never the IME.
        spacerParams.height = b;
        spacer.setLayoutParams(spacerParams);
        return ins;
    }
}
