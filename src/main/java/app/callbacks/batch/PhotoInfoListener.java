/*
 * Callback that receives the loaded photo entries as one array.
 */
package app.callbacks.batch;

import app.media.image.PhotoInfo;

public interface PhotoInfoListener {
    public void onPhotosLoaded(PhotoInfo photos[]);
}
