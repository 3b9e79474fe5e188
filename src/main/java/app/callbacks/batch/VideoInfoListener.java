package app.callbacks.batch;

import app.export.apps.AppEntry;

public interface VideoInfoListener {
    /**
     * Called once videos are loaded; the entries arrive as AppEntry.
     */
    public void onVideosLoaded(AppEntry videos[]);
}
