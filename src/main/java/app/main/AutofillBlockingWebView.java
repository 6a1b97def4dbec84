/*
 * Each of the four structure callbacks checks the flag at call time. When the flag is clear, the
 * callback defers to the standard WebView behaviour; when it is set, the ViewStructure is left
 * unfilled.
 */
package app.main;

import com.fenretra.app.MainActivity;

// WebView that withholds its view structure (assist, autofill and content
// capture) while the activity's assistBlocked flag is set.
public final class AutofillBlockingWebView extends android.webkit.WebView {
    public final MainActivity activity;
    /**
     * Both arguments are the activity: the second becomes the view's context, and the first is
     * kept for reading assistBlocked.
     */
    public AutofillBlockingWebView(MainActivity activity, MainActivity context) {
        super(context);
        this.activity = activity;
    }
    @Override public void dispatchProvideStructure(android.view.ViewStructure s) {
        if (!activity.assistBlocked) super.dispatchProvideStructure(s);
    }
    @Override public void onProvideAutofillVirtualStructure(android.view.ViewStructure s, int flags) {
        if (!activity.assistBlocked) super.onProvideAutofillVirtualStructure(s, flags);
    }
    @Override public void onProvideContentCaptureStructure(android.view.ViewStructure s, int flags) {
        if (!activity.assistBlocked) super.onProvideContentCaptureStructure(s, flags);
    }
    @Override public void onProvideVirtualStructure(android.view.ViewStructure s) {
        if (!activity.assistBlocked) super.onProvideVirtualStructure(s);
    }
}
