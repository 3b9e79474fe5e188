/*
 * Lists the device's shared images through MediaStore on an AsyncTask worker thread, keeps each
 * row's file path and date-added value as a PhotoInfo, orders them by date added and hands the
 * array to the PhotoInfoListener on the main thread. The constructor fills the static resolver and
 * listener that the static task reads, so it must come before startScan, and each new instance
 * replaces them for all. Cancellation skips the listener.
 */
package app.media.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import app.callbacks.batch.PhotoInfoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageScanner {

    private static PhotoInfoListener callback;

    private static ContentResolver resolver;

    private static ArrayList<PhotoInfo> imageList;
    private static PhotoInfo[] images;

    public ImageScanner(Context context, PhotoInfoListener listener) {
        resolver = context.getContentResolver();
        callback = listener;
    }

    public void startScan() {
        new ImageScanTask().execute();
    }

    private static class ImageScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        private void loadImages() {
            Cursor cursor;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Cancellation is checked once, before any row is read; after that the whole
                    // cursor is read.
                    if (isCancelled()) {
                        cursor.close();
                        return;
                    }
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    do {
                        String data = cursor.getString(dataColumn);
                        // DATE_ADDED is fetched as text, so the sort below compares strings, not
                        // numbers.
                        String date = cursor.getString(dateColumn);
                        imageList.add(new PhotoInfo(data, date));
                    } while (cursor.moveToNext());
                }
            }
            // Closes the cursor on every path that obtained one, including an empty result.
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            imageList = new ArrayList<>();
            images = new PhotoInfo[]{};
            loadImages();
            if (isCancelled()) return null;
            // Newest first
            Collections.sort(imageList, new Comparator<PhotoInfo>() {
                public int compare(PhotoInfo a, PhotoInfo b) {
                    // Calling compareTo on b with a reverses the natural order, so larger date
                    // strings come first.
                    return b.getDateAdded().compareTo(a.getDateAdded());
                }
            });

            // No rows gives a zero-length array, never null.
            images = new PhotoInfo[imageList.size()];
            for (int i = 0; i < imageList.size(); i++) {
                images[i] = imageList.get(i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callback.onPhotosLoaded(images);
        }

        @Override
        protected void onCancelled(Void result) {
        }
    }
}
