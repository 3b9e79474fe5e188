/*
 * Wraps one installed app's ApplicationInfo for the loader's result array.
 */
package app.export.apps;

import android.content.pm.ApplicationInfo;

public class AppEntry {
    private ApplicationInfo applicationInfo;

    AppEntry(ApplicationInfo info) {
        applicationInfo = info;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }


}
