/*
 * Callback that receives the loaded audio entries as one array.
 */
package app.callbacks.batch;

import app.media.audio.AudioInfo;

public interface AudioInfoListener {
    public void onAudiosLoaded(AudioInfo audios[]);
}
