/*
 * Consumes every long press by returning true, so the view's default long-press handling never
 * runs.
 */
package app.main;

public final class LongClickBlocker implements android.view.View.OnLongClickListener {
    @Override
    public boolean onLongClick(android.view.View v) {
        return true;
    }
}
