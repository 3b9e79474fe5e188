package app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;

public class AppUtils {

    /**
     * True when the system's night mode is on, which the system dependent theme follows.
     */
    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Shows a message with an OK button. error adds the alert icon; noTitle leaves the title out.
     */
    public static void showDialog(Context context, String title, String message, boolean error, boolean noTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null);
        if (error) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (!noTitle) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
