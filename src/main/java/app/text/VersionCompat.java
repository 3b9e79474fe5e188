package app.text;

import android.os.Build;

final class VersionCompat {

    /**
     * Font resources load natively from Android 8.0.
     */
    static boolean supportsFontLoading() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
