/*
 * Shared test helpers for the screen tests. setUp must run first in each test: it makes AsyncTask
 * work run on the calling thread, registers MediaStore under the media authority and resets the
 * MainActivity and SaveApp statics. After that, row, installApp, fileOfSize and grantStorage
 * prepare what the app will find. The screens are then driven with idle and waitFor, and inspected
 * through rows, texts, lastAlert, background and color. MediaStore's ROWS map is static, so rows
 * added by one test stay until the next setUp clears them.
 */
package com.melmemex.sender;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.SaveApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a media store provider, installed packages, and running the app's
 * background tasks and the main looper.
 */
public final class Fixtures {

    /**
     * Serves content://media/external/{audio,images,video}/media from the rows a test gives.
     */
    public static class MediaStore extends ContentProvider {
        /**
         * Rows for each media kind, each array in the column order COLUMNS gives for that kind.
         */
        static final Map<String, List<Object[]>> ROWS = new HashMap<>();
        /**
         * Map.of makes this map unmodifiable; a video row, for example, is title, duration, _data.
         */
        static final Map<String, String[]> COLUMNS = Map.of(
                "audio", new String[]{"title", "artist", "_data"},
                "images", new String[]{"_data", "date_added"},
                "video", new String[]{"title", "duration", "_data"});

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Segment 1 names the kind: for the path /external/video/media the segments are
            // external, video and media, so kind is video.
            String kind = uri.getPathSegments().get(1);
            // Projection, selection, arguments and sort order are ignored; every stored row of the
            // kind comes back in the order row added it.
            MatrixCursor cursor = new MatrixCursor(COLUMNS.get(kind));
            // A kind with no rows yields an empty cursor that still has that kind's columns.
            for (Object[] row : ROWS.getOrDefault(kind, new ArrayList<>())) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType, insert, delete and update do nothing and report null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs the app's AsyncTasks in place, registers the media store, and resets the screens'
     * shared state from earlier tests.
     */
    static void setUp() {
        // With this executor the background step runs at once on the calling thread, while
        // anything it posts to the main looper still waits for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Cleared before registering, so no rows from an earlier test leak in.
        MediaStore.ROWS.clear();
        // Registers MediaStore under the media authority, so the app's media queries reach it.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // Resets the starting values: resumed true, empty selection and path lists, and null
        // adapters.
        MainActivity.resumed = true;
        MainActivity.selectedAppIndices.clear();
        MainActivity.selectedAudioIndices.clear();
        MainActivity.selectedPhotoIndices.clear();
        MainActivity.selectedVideoIndices.clear();
        MainActivity.musicPaths.clear();
        MainActivity.photoPaths.clear();
        MainActivity.videoPaths.clear();
        MainActivity.appsAdapter = null;
        MainActivity.musicAdapter = null;
        MainActivity.photosAdapter = null;
        MainActivity.videosAdapter = null;
        SaveApp.selectedPositions = null;
        // Drops the Glide singleton so the next use builds a fresh one.
        Glide.tearDown();
    }

    static void row(String kind, Object... values) {
        // computeIfAbsent makes the kind's list on its first row. The values must follow COLUMNS,
        // so row("video", "Clip", "1000", path) gives title Clip, duration 1000 and _data path.
        MediaStore.ROWS.computeIfAbsent(kind, k -> new ArrayList<>()).add(values);
    }

    static void grantStorage() {
        // Grants both storage permissions on the shadow application, so permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Installs a package labelled label whose APK is a file of the given bytes.
     */
    static File installApp(String packageName, String label, boolean system, boolean launchable, String bytes)
            throws Exception {
        // The temp file's name starts with the package name and ends in .apk.
        File apk = File.createTempFile(packageName, ".apk");
        // The string becomes the file's content, so "a" makes a one-byte APK.
        java.nio.file.Files.writeString(apk.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // When system is true only FLAG_SYSTEM is set; when false, every flag stays clear.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A launchable package gets an activity named packageName.Main with a MAIN and LAUNCHER
        // filter, so launcher-intent queries find it.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return apk;
    }

    static File fileOfSize(String name, long bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file to exactly bytes, growing or cutting an existing one;
            // fileOfSize("song.mp3", 10) gives a 10-byte file.
            out.setLength(bytes);
        }
        return file;
    }

    static void idle() {
        // Runs every main looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for Glide's own threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, each advancing the looper 10 ms and sleeping 10 ms of real
        // time, so roughly 5 seconds. If the condition never holds it returns quietly, and the
        // caller's next assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // The real sleep lets other threads finish work that the next idleFor then delivers.
            Thread.sleep(10);
        }
    }

    /**
     * Lays the list out on a phone-sized area and gives its row views.
     */
    static List<View> rows(RecyclerView list) {
        // Measuring and laying out at 1080 by 4000 makes the RecyclerView bind holders for the
        // rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        // A list without an adapter gives no rows. Every position needs a bound holder, so all
        // items must fit within the 4000 pixels.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        // The view with that id must be a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * The message of the last shown alert that is not a progress spinner.
     */
    static AlertDialog lastAlert() {
        // Walks from newest to oldest. ProgressDialog is itself an AlertDialog, so it is excluded
        // explicitly. Returns null when no such dialog was shown.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof android.app.ProgressDialog)) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    static int background(View view) {
        // The background must be a ColorDrawable; its colour comes back as an ARGB int.
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    static int color(int id) {
        // Resolves a colour resource through the application, for comparing with background.
        return RuntimeEnvironment.getApplication().getColor(id);
    }
}
