/*
 * Callback that receives the loaded document entries as one array.
 */
package app.callbacks.batch;

import app.media.video.DocumentInfo;

public interface DocumentInfoListener {
    public void onDocumentsLoaded(DocumentInfo documents[]);
}
