package app.callbacks.batch;

import app.export.photos.PhotoInfo;

public interface PhotoInfoListener {
    /**
     * Called with all loaded photo entries as one array.
     */
    public void onPhotosLoaded(PhotoInfo photos[]);
}
