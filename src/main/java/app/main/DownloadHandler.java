/*
 * Download listener that ignores the user agent, content disposition, MIME type and size, and
 * hands only the URL to the activity's openExternal.
 */
package app.main;

import com.fenretra.app.MainActivity;

public final class DownloadHandler implements android.webkit.DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String ua, String cd, String mt, long sz) {
        activity.openExternal(url);
    }
}
