/*
 * Lists the device's shared videos through MediaStore on an AsyncTask worker thread and turns each
 * row into a DocumentInfo of title, formatted duration and file path, sorted by title ignoring
 * case and delivered to the DocumentInfoListener on the main thread. On Android Q and later the
 * duration comes from the MediaStore row; on older versions each file is opened with one shared
 * MediaMetadataRetriever. The constructor sets the static resolver and listener the task reads, so
 * it must precede startScan. A cancelled task never calls the listener.
 */
package app.media.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import app.callbacks.batch.DocumentInfoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoScanner {

    private static DocumentInfoListener callback;

    private static ContentResolver resolver;

    private static ArrayList<DocumentInfo> videoList;
    private static DocumentInfo[] videos;

    public VideoScanner(Context context, DocumentInfoListener listener) {
        resolver = context.getContentResolver();
        callback = listener;
    }

    public void startScan() {
        new VideoScanTask().execute();
    }

    private static class VideoScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        // Formats a duration in milliseconds as hh:mm:ss
        private String formatDuration(String duration) {
            String sec, min, hrs;
            // Example: "3725000" gives 3725 s, and 3725 % 60 = 5 becomes "05"; 62 min % 60 = 2
            // becomes "02"; 1 h becomes "01"; so the result is "01:02:05". Null or non-numeric
            // input throws inside parseInt and yields the unpadded "0:0:0".
            try {
                sec = Integer.parseInt(duration) / 1000 % 60 < 10 ? "0" + Integer.parseInt(duration) / 1000 % 60 : "" + Integer.parseInt(duration) / 1000 % 60;
                min = Integer.parseInt(duration) / 60000 % 60 < 10 ? "0" + Integer.parseInt(duration) / 60000 % 60 : "" + Integer.parseInt(duration) / 60000 % 60;
                hrs = Integer.parseInt(duration) / 3600000 % 24 < 10 ? "0" + Integer.parseInt(duration) / 3600000 % 24 : "" + Integer.parseInt(duration) / 3600000 % 24;
            } catch (Exception e) {
                e.printStackTrace();
                sec = min = hrs = "0";
            }
            return hrs + ":" + min + ":" + sec;
        }

        private void loadVideos() {
            Cursor cursor;
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // Checked before the query, so a task cancelled early never touches the provider.
            if (isCancelled()) return;

            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                    // Exactly one of durationColumn and retriever is prepared, chosen by the same
                    // SDK test the loop repeats, so each row reads from whichever one exists.
                    int durationColumn = -1;
                    MediaMetadataRetriever retriever = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    } else {
                        retriever = new MediaMetadataRetriever();
                    }
                    int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    do {
                        String title = cursor.getString(titleColumn);
                        String path = cursor.getString(dataColumn);
                        String duration;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // MediaStore gives the duration in milliseconds, the unit
                            // formatDuration expects.
                            duration = cursor.getString(durationColumn);
                        } else {
                            // A deleted or unreadable file keeps its row, with no duration.
                            try {
                                retriever.setDataSource(path);
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } catch (RuntimeException e) {
                                duration = null;
                            }
                        }
                        // A null duration from either source ends up as "0:0:0" through
                        // formatDuration's catch.
                        String formattedTime = formatDuration(duration);
                        videoList.add(new DocumentInfo(title, formattedTime, path));
                    } while (cursor.moveToNext());
                    // Only the pre-Q path created a retriever; it is released once, after the last
                    // row.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            videoList = new ArrayList<>();
            videos = new DocumentInfo[]{};
            loadVideos();
            if (isCancelled()) return null;
            // Sorting happens after loading, still on the worker thread, so the listener receives
            // titles in case-insensitive order.
            Collections.sort(videoList, new Comparator<DocumentInfo>() {
                public int compare(DocumentInfo a, DocumentInfo b) {
                    return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
                }
            });

            // An empty query gives a zero-length array.
            videos = new DocumentInfo[videoList.size()];
            for (int i = 0; i < videoList.size(); i++) {
                videos[i] = videoList.get(i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callback.onDocumentsLoaded(videos);
        }

        @Override
        protected void onCancelled(Void result) {
        }
    }
}
