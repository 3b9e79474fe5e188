package app.callbacks.batch;

import app.export.apps.AppEntry;

public interface VideoInfoListener {
    /**
     * Called once the installed apps are loaded.
     */
    public void onAppsLoaded(AppEntry apps[]);
}
