/*
 * Turns a string from the JS bridge into one activity action chosen by kind. The action can start
 * voice input with a language tag, apply a theme, open a system settings page, or open the value
 * externally. The settings branch picks an intent from the value and falls back to the app's
 * details page.
 */
package app.main;

import android.os.Build;

public final class SettingsTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final String value;

    public SettingsTask(JsBridge owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        String value = this.value;
        switch (kind) {
            case 0:
                if (value == null || value.isEmpty()) value = "en-GB";
                owner.activity.requestVoiceInput(value);
                break;
            case 1:
                // Only the exact string light selects the light theme; null or any other value,
                // such as Light, gives dark.
                boolean dark = !"light".equals(value);
                owner.activity.applyTheme(dark);
                break;
            case 2:
                android.content.Intent i = null;
                boolean notifCat = "notifications".equals(value);
                // App notification settings exist from API 26. On older devices, notifications
                // falls through to the app details page, as does any value other than
                // notifications or battery.
                if (notifCat && Build.VERSION.SDK_INT >= 26) {
                    i = new android.content.Intent(
                            android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, owner.activity.getPackageName());
                } else if ("battery".equals(value)) {
                    i = new android.content.Intent(
                            android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
                if (i == null) {
                    i = new android.content.Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            android.net.Uri.parse("package:" + owner.activity.getPackageName()));
                }
                i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Example: battery on a device with no battery optimisation screen throws here
                    // and lands on the app details page instead.
                    owner.activity.startActivity(i);
                } catch (Exception ignored) {
                    // Fall back to the app details page.
                    try {
                        owner.activity.startActivity(new android.content.Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                android.net.Uri.parse("package:" + owner.activity.getPackageName()))
                                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception ignored2) {}
                }
                break;
            case 3:
            default:
                owner.activity.openExternal(value);
                break;
        }
    }
}
