/*
 * Robolectric tests that drive MainActivity through its pager, selections, search, back button and
 * menu. Each test starts from Fixtures.setUp with two installed packages, Alpha and Beta, neither
 * system nor launchable. It then adds media rows and storage permission as needed before start
 * builds and resumes the activity. The helpers page, list and search reach a section's fragment
 * view, its RecyclerView and the toolbar SearchView. Because page also switches the pager, calling
 * list changes which section the search filters.
 */
package com.melmemex.sender;

import static com.melmemex.sender.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.SaveApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // Each app's APK holds a single byte.
        installApp("com.example.alpha", "Alpha", false, false, "a");
        installApp("com.example.beta", "Beta", false, false, "b");
    }

    private void start() {
        // setup() runs create, start, resume and visible, and idle then runs what those steps
        // posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Shows the section at position and gives its view.
     */
    private View page(int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // false jumps without a scroll animation, so idle alone settles the page.
        pager.setCurrentItem(position, false);
        idle();
        // FragmentPagerAdapter tags each page android:switcher: followed by the pager id, a colon
        // and the position.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private RecyclerView list(int position) {
        return page(position).findViewById(R.id.recyclerView);
    }

    private SearchView search() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    @Test
    public void pagerShowsTheFourSectionsOnceStorageIsGranted() throws Exception {
        grantStorage();
        row("audio", "Song", "Singer", fileOfSize("song.mp3", 10).getPath());
        row("images", fileOfSize("photo.jpg", 10).getPath(), "100");
        row("video", "Clip", "1000", fileOfSize("clip.mp4", 10).getPath());
        start();

        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The apps list has a third row, Sender, besides the two installed packages.
        assertEquals(List.of("Alpha", "Beta", "Sender"), texts(list(0), R.id.app_name));
        assertEquals(List.of("Song"), texts(list(1), R.id.music_title));
        // Photo rows carry no title, so only the count is checked.
        assertEquals(1, rows(list(2)).size());
        assertEquals(List.of("Clip"), texts(list(3), R.id.video_title));
        // Once storage is granted, the grant button is hidden.
        assertEquals(View.GONE, page(1).findViewById(R.id.grantPermission).getVisibility());
    }

    @Test
    public void mediaSectionsAskForStorageUntilGranted() {
        start();
        // Pages 1 to 3 request with codes 1000, 1001 and 1002; position 2, photos, expects
        // requestCodes[1], which is 1001.
        int[] requestCodes = {1000, 1001, 1002};
        for (int position = 1; position <= 3; position++) {
            View page = page(position);
            assertEquals(View.VISIBLE, page.findViewById(R.id.textView).getVisibility());
            page.findViewById(R.id.grantPermission).performClick();
            assertEquals(requestCodes[position - 1], shadowOf(activity).getLastRequestedPermission().requestCode);
            // Until permission arrives, the section's list has no adapter.
            assertNull(((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter());
        }
    }

    @Test
    public void tappingSelectsAndColoursThenUnselects() throws Exception {
        grantStorage();
        row("images", fileOfSize("photo.jpg", 10).getPath(), "100");
        start();
        View beta = rows(list(0)).get(1);

        // A first tap adds full-list index 1 and colours Beta's row; a second tap removes it and
        // restores colorPrimaryDark.
        beta.performClick();
        assertEquals(List.of(1), MainActivity.selectedAppIndices);
        assertEquals(color(R.color.colorSelected), background(beta));
        beta.performClick();
        assertTrue(MainActivity.selectedAppIndices.isEmpty());
        assertEquals(color(R.color.colorPrimaryDark), background(beta));

        View photo = rows(list(2)).get(0);
        // Photos are selected through the row's checkbox, which records grid position 0.
        photo.findViewById(R.id.checkBox).performClick();
        assertEquals(List.of(0), MainActivity.selectedPhotoIndices);
        photo.findViewById(R.id.checkBox).performClick();
        assertTrue(MainActivity.selectedPhotoIndices.isEmpty());
    }

    @Test
    public void searchFiltersTheCurrentSectionAndKeepsTheSelection() throws Exception {
        grantStorage();
        row("audio", "Rock", "A", fileOfSize("rock.mp3", 10).getPath());
        row("audio", "Jazz", "B", fileOfSize("jazz.mp3", 10).getPath());
        start();
        RecyclerView apps = list(0);
        rows(apps).get(1).performClick();

        search().setIconified(false);
        search().setQuery("bet", false);
        // Filtering finishes off the main thread, hence waitFor rather than idle.
        waitFor(() -> apps.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Beta"), texts(apps, R.id.app_name));
        // Beta is now row 0 yet still coloured as selected, because the selection is stored as
        // full-list index 1, not as a row position.
        assertEquals(color(R.color.colorSelected), background(rows(apps).get(0)));

        search().setQuery("", false);
        // An empty query restores all three rows.
        waitFor(() -> apps.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Alpha", "Beta", "Sender"), texts(apps, R.id.app_name));

        // list(1) makes music the current page, so the next query filters music.
        RecyclerView music = list(1);
        // JAZ finds Jazz, so the match ignores case.
        search().setQuery("JAZ", false);
        waitFor(() -> music.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Jazz"), texts(music, R.id.music_title));
    }

    @Test
    public void anAdThatArrivesAfterTheScreenIsGoneIsDropped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        controller.pause().stop().destroy();
        // The test passes if running the work left after destroy, with the photos page shown,
        // throws nothing.
        idle();
    }

    @Test
    public void backClosesTheSearchThenClearsSelectionsAndLeaves() {
        start();
        search().setIconified(false);
        // With the search open, back only collapses it and the activity keeps running.
        activity.onBackPressed();
        assertTrue(search().isIconified());
        assertFalse(activity.isFinishing());

        rows(list(0)).get(0).performClick();
        // An audio index is added directly to show that back also clears sections other than the
        // current one.
        MainActivity.selectedAudioIndices.add(0);
        activity.onBackPressed();
        assertTrue(MainActivity.selectedAppIndices.isEmpty());
        assertTrue(MainActivity.selectedAudioIndices.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSaveApps() {
        start();
        shadowOf(activity).clickMenuItem(R.id.save_apps);
        // Reads the intent the activity started, without launching it.
        assertEquals(SaveApp.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
