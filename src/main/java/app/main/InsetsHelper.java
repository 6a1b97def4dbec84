/*
 * Static wrappers over the window insets API: let content draw behind the system bars, set or
 * clear the light appearance of both bars, and allow hidden bars to reappear on a swipe.
 */
package app.main;

public abstract class InsetsHelper {
    public static void disableFitsSystemWindows(android.view.Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void clearLightSystemBars(android.view.WindowInsetsController controller) {
        // A value of 0 with both light flags as the mask clears them. applySystemBarsAppearance
        // uses the same mask, so only those two bits of its argument take effect.
        controller.setSystemBarsAppearance(0,
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void applySystemBarsAppearance(android.view.WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance,
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setTransientBarsBehavior(android.view.WindowInsetsController controller) {
        controller.setSystemBarsBehavior(
                android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
