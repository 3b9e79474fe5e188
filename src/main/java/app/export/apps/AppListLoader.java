/*
 * Builds a sorted array of installed apps on a background thread and hands it to a
 * VideoInfoListener through onAppsLoaded. Non-system packages, and only those system packages that
 * have a launch intent, go into two lists, and each is sorted by lowercase label. The two are then
 * joined with user apps first. The listener, package manager and result array are static, so a
 * newer loader's constructor replaces them for any task still running, and load must come after
 * construction.
 */
package app.export.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.callbacks.batch.VideoInfoListener;

public class AppListLoader {
    /**
     * Static so the static nested task can reach them; every instance shares them.
     */
    private static VideoInfoListener callback;
    private static PackageManager packageManager;
    private static AppEntry[] apps;

    public AppListLoader(Context context, VideoInfoListener callback) {
        packageManager = context.getPackageManager();
        AppListLoader.callback = callback;
    }

    public void load() {
        new LoadAppsTask().execute();
    }


    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        ArrayList<AppEntry> launchableSystemApps;
        ArrayList<AppEntry> userApps;

        private boolean isSystemApp(PackageInfo pInfo) {
            // True when the FLAG_SYSTEM bit is set in the app's flags.
            return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            launchableSystemApps = new ArrayList<>();
            userApps = new ArrayList<>();

            for (int i = 0; i < packages.size(); i++) {
                if (isCancelled()) {
                    return null;
                }
                PackageInfo pInfo = packages.get(i);
                if (!isSystemApp(pInfo)) {
                    userApps.add(new AppEntry(pInfo.applicationInfo));
                } else {
                    Intent intent = packageManager.getLaunchIntentForPackage(pInfo.packageName);
                    // System apps with no launch intent are left out of the result entirely.
                    if (intent == null) {
                        continue;
                    }
                    launchableSystemApps.add(new AppEntry(pInfo.applicationInfo));
                }
            }

            // Orders by label in lower case, falling back to the lower-case package name when
            // loading the label throws; for example "Maps" and "calculator" compare as "maps" and
            // "calculator", so calculator comes first.
            Collections.sort(userApps, new Comparator<AppEntry>() {
                @Override
                public int compare(AppEntry object1, AppEntry object2) {
                    String app1, app2;

                    try {
                        app1 = object1.getApplicationInfo().
                                loadLabel(packageManager).toString().toLowerCase();
                    } catch (Exception e) {
                        app1 = object1.getApplicationInfo().packageName.toLowerCase();
                    }
                    try {
                        app2 = object2.getApplicationInfo().
                                loadLabel(packageManager).toString().toLowerCase();
                    } catch (Exception e) {
                        app2 = object2.getApplicationInfo().packageName.toLowerCase();
                    }

                    return app1.compareTo(app2);
                }
            });

            // The same ordering as the user list, applied to the launchable system apps.
            Collections.sort(launchableSystemApps, new Comparator<AppEntry>() {
                @Override
                public int compare(AppEntry object1, AppEntry object2) {
                    String app1, app2;

                    try {
                        app1 = object1.getApplicationInfo().
                                loadLabel(packageManager).toString().toLowerCase();
                    } catch (Exception e) {
                        app1 = object1.getApplicationInfo().packageName.toLowerCase();
                    }
                    try {
                        app2 = object2.getApplicationInfo().
                                loadLabel(packageManager).toString().toLowerCase();
                    } catch (Exception e) {
                        app2 = object2.getApplicationInfo().packageName.toLowerCase();
                    }

                    return app1.compareTo(app2);
                }
            });

            // Example: 3 user apps and 2 system apps give total 5; indices 0 to 2 take the user
            // apps in sorted order and 3 to 4 the system apps.
            int userCount = userApps.size();
            int total = launchableSystemApps.size() + userCount;
            int userIndex = 0, systemIndex = 0;
            apps = new AppEntry[total];
            for (int i = 0; i < total; i++) {
                if (isCancelled()) {
                    // After a cancel AsyncTask runs onCancelled instead of onPostExecute, and that
                    // does nothing here, so the listener receives no array.
                    return null;
                }
                if (i < userCount) {
                    apps[i] = userApps.get(userIndex);
                    userIndex++;
                } else {
                    apps[i] = launchableSystemApps.get(systemIndex);
                    systemIndex++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            // Runs on the main thread once doInBackground has filled the static array.
            callback.onAppsLoaded(apps);
        }

        @Override
        protected void onCancelled(Void result) {
        }
    }
}
