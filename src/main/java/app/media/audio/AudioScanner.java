/*
 * Lists the device's shared audio files through MediaStore on an AsyncTask worker thread, turns
 * each row into an AudioInfo of title, artist and file path, sorts them by title ignoring case and
 * delivers the array to the AudioInfoListener on the main thread. The constructor must run before
 * startScan because it fills the static resolver and listener that the static task reads. These
 * fields, like the list and array, are shared by every instance, so the latest constructor call
 * wins. A cancelled task never reaches the listener.
 */
package app.media.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import app.callbacks.batch.AudioInfoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AudioScanner {

    private static AudioInfoListener callback;

    private static ContentResolver resolver;

    private static ArrayList<AudioInfo> trackList;
    private static AudioInfo[] tracks;

    public AudioScanner(Context context, AudioInfoListener listener) {
        resolver = context.getContentResolver();
        callback = listener;
    }

    public void startScan() {
        new AudioScanTask().execute();
    }

    private static class AudioScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        private void loadTracks() {
            Cursor cursor;
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = null;
            String sortOrder = null;

            // With no projection, selection or sort order, all columns and rows come back in the
            // provider's default order, and only three columns are read.
            cursor = resolver.query(uri, null, selection, null, sortOrder);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Cancellation is checked only here, before the first row; once past this
                    // point the whole cursor is read.
                    if (isCancelled()) {
                        cursor.close();
                        return;
                    }
                    int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                    do {
                        String title = cursor.getString(titleColumn);
                        String artist = cursor.getString(artistColumn);
                        String data = cursor.getString(dataColumn);
                        trackList.add(new AudioInfo(title, artist, data));
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            trackList = new ArrayList<>();
            // Empties the shared array from any earlier scan while this one runs.
            tracks = new AudioInfo[]{};
            loadTracks();
            if (isCancelled()) return null;
            Collections.sort(trackList, new Comparator<AudioInfo>() {
                public int compare(AudioInfo a, AudioInfo b) {
                    return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
                }
            });

            // An empty query still produces a zero-length array, never null.
            tracks = new AudioInfo[trackList.size()];
            for (int i = 0; i < trackList.size(); i++) {
                tracks[i] = trackList.get(i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callback.onAudiosLoaded(tracks);
        }

        @Override
        protected void onCancelled(Void result) {
        }
    }
}
