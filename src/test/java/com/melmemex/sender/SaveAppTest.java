/*
 * Tests of SaveApp, the screen that lists installed apps in a grid and exports the APKs of the
 * selected ones into Downloads/Extracted, and of FileExportTask run on its own. setUp installs
 * five packages through Fixtures.installApp and gives one of them an icon. start builds the screen
 * and idles so the grid is filled, and select clicks a grid row by its label. Some tests replace
 * the AsyncTask executor with a list, so queued work runs only when the test chooses. Export
 * results are read from the files written and from the dialogs, or through the Report listener.
 */
package com.melmemex.sender;

import static com.melmemex.sender.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melmemex.sender.activities.SaveApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.callbacks.StatusListener;
import app.export.FileExportTask;

@RunWith(RobolectricTestRunner.class)
public class SaveAppTest {

    private SaveApp screen;
    private RecyclerView grid;
    /**
     * Export target under the public Downloads directory; tests check files here to see what was
     * copied.
     */
    private final File extracted =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Extracted");

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // Storage is reported mounted by default; the error test changes this state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installApp("com.example.beta", "beta", false, false, "beta apk");
        installApp("com.example.alpha", "Alpha", false, false, "alpha apk");
        installApp("com.example.clock", "Clock", true, true, "clock apk");
        installApp("com.example.service", "Service", true, false, "service apk");
        installApp("com.example.dotted", "My.App", false, false, "dotted apk");
        // Only alpha gets an icon, a solid green ColorDrawable, which the first test reads back
        // from the grid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.example.alpha", new ColorDrawable(0xFF2E7D32));
    }

    private void start() {
        screen = Robolectric.buildActivity(SaveApp.class).setup().get();
        idle();
        grid = screen.findViewById(R.id.recyclerView);
    }

    /**
     * Finds the row by its shown label, so the label must be in the grid as currently filtered.
     */
    private void select(String label) {
        List<String> labels = texts(grid, R.id.app_name);
        rows(grid).get(labels.indexOf(label)).performClick();
    }

    @Test
    public void gridListsUserAppsThenLaunchableSystemAppsWithIcons() throws Exception {
        start();
        // "beta" comes before "My.App", so labels are compared without case. Service, installed
        // with the flags true, false, is left out, while Clock with true, true is shown after the
        // other apps.
        assertEquals(List.of("Alpha", "beta", "My.App", "Sender", "Clock"), texts(grid, R.id.app_name));
        ImageView icon = rows(grid).get(0).findViewById(R.id.app_icon);
        waitFor(() -> icon.getDrawable() != null);
        assertEquals(0xFF2E7D32, ((ColorDrawable) icon.getDrawable()).getColor());
    }

    @Test
    public void searchFiltersByLabelAndKeepsTheSelection() throws Exception {
        start();
        // Clock is at position 4 of the full list.
        select("Clock");
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        search.setQuery("CLO", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Clock"), texts(grid, R.id.app_name));
        assertEquals(color(R.color.colorSelected), background(rows(grid).get(0)));
        // After filtering, the single visible row still shows the selected colour, and
        // selectedPositions still holds 4, the position in the full list, not 0.
        assertEquals(List.of(4), SaveApp.selectedPositions);

        // Back first clears the search and brings all 5 apps back instead of closing the screen.
        screen.onBackPressed();
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void searchBeforeTheListArrivesIsIgnored() {
        List<Runnable> pending = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the query below is typed while the app list is
        // still loading.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        start();
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        search.setQuery("CLO", false);
        pending.forEach(Runnable::run);
        idle();
        // Once the queued loading runs, all 5 apps are shown: a query typed before the list
        // arrived does not filter it.
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void buttonWantsASelectionThenThePermission() {
        start();
        // With nothing selected, the button only shows a snackbar.
        screen.findViewById(R.id.fab).performClick();
        idle();
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No item selected", snackbar.getText().toString());

        select("Alpha");
        screen.findViewById(R.id.fab).performClick();
        // Storage was not granted in this test, so a selection leads to a permission request with
        // code 200 and nothing is written.
        assertEquals(200, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(extracted.exists());
    }

    @Test
    public void exportCopiesTheSelectedApksAndNumbersTakenNames() throws Exception {
        grantStorage();
        extracted.mkdirs();
        // A file named My.App.apk already exists, so the export must pick another name.
        Files.writeString(new File(extracted, "My.App.apk").toPath(), "older");
        start();
        select("Alpha");
        select("My.App");
        screen.findViewById(R.id.fab).performClick();
        idle();

        assertEquals("alpha apk", Files.readString(new File(extracted, "Alpha.apk").toPath()));
        // The taken name gets "_1" added before ".apk", and the dot inside "My.App" is kept as
        // part of the name.
        assertEquals("dotted apk", Files.readString(new File(extracted, "My.App_1.apk").toPath()));
        assertEquals("Apps saved to downloads/extracted folder", shadowOf(lastAlert()).getMessage());
        // A finished export clears the selection.
        assertTrue(SaveApp.selectedPositions.isEmpty());
    }

    @Test
    public void cancellingTheSpinnerCancelsTheExport() {
        grantStorage();
        start();
        List<Runnable> pending = new ArrayList<>();
        // The executor is swapped only after start, so the app list is already loaded but the
        // export task is held back.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        select("Alpha");
        screen.findViewById(R.id.fab).performClick();
        // Cancelling the progress dialog before the task runs cancels the export, so no APK is
        // copied.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("Process cancelled", shadowOf(lastAlert()).getMessage());
        assertFalse(new File(extracted, "Alpha.apk").exists());
    }

    /**
     * Records what an export reports.
     */
    private static class Report implements StatusListener {
        /**
         * Errors and a "reset" marker are collected in the order they arrive; done keeps the last
         * reported state and stays null if none is reported.
         */
        final List<String> messages = new ArrayList<>();
        Boolean done;

        @Override
        public void onError(String message) {
            messages.add(message);
        }

        @Override
        public void onStateChanged(boolean state) {
            done = state;
        }

        @Override
        public void onReset() {
            messages.add("reset");
        }
    }

    /**
     * Runs FileExportTask on the given paths directly, naming each copy after its source file's
     * name, and idles so the callbacks reach the Report before it is returned.
     */
    private Report export(String... sources) {
        Report report = new Report();
        String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            names[i] = new File(sources[i]).getName();
        }
        new FileExportTask(sources, names, extracted.getPath(), report).execute();
        idle();
        return report;
    }

    @Test
    public void exportReportsStorageAndCopyErrors() throws Exception {
        File apk = installApp("com.example.gamma", "gamma", false, false, "gamma apk");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the export reports one error and a false state.
        Report absent = export(apk.getPath());
        assertEquals(List.of("ERROR! External storage absent"), absent.messages);
        assertFalse(absent.done);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(List.of("ERROR! External storage mounted read only"), export(apk.getPath()).messages);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The missing first source gives one error and a false state, yet the second file is still
        // copied, so one failed copy does not stop the rest.
        Report missing = export(apk.getPath() + ".gone", apk.getPath());
        assertEquals(List.of("ERROR! A file has not been saved"), missing.messages);
        assertFalse(missing.done);
        assertTrue(new File(extracted, apk.getName()).exists());

        String notes = fileOfSize("notes", 3).getPath();
        export(notes);
        // The second export of "notes" finds the name taken and writes "notes_1"; with no
        // extension, the suffix goes at the end. That run reports true.
        assertTrue(export(notes).done);
        assertTrue(new File(extracted, "notes_1").exists());
    }
}
