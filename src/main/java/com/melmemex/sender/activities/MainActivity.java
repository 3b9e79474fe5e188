/*
 * Hosts the app's four-page pager and the toolbar's search and menu. onCreate reads the saved
 * theme into the appTheme and themeName statics and applies its style before inflating. It then
 * gives the pager a MainPagerAdapter built with the display metrics. Each search query change goes
 * to the Filterable adapter static of the current page. The theme dialog saves a choice and
 * recreates the activity, so onCreate runs again with the new theme. Back first collapses an open
 * search, and only after that clears every selection and leaves.
 */
package com.melmemex.sender.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melmemex.sender.R;

import app.section.MainPagerAdapter;
import app.section.TempFileUtils;
import app.utils.ThemePreferences;
import app.videos.list.AppListAdapter;
import app.videos.list.FileAdapter;
import app.videos.list.MusicAdapter;
import app.videos.list.ThemeAdapter;
import app.videos.list.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager with the apps, music, photos and videos sections. Its statics hold
 * each section's state, which the sections and their adapters read and write.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * True while the main screen's lists are in use; SaveApp sets it false while it is shown.
     */
    public static boolean resumed = true;

    // Selections, as indexes into each section's full list (photos: grid positions)
    public static ArrayList<Integer> selectedAppIndices = new ArrayList<>();
    public static ArrayList<Integer> selectedAudioIndices = new ArrayList<>();
    public static ArrayList<Integer> selectedPhotoIndices = new ArrayList<>();
    public static ArrayList<Integer> selectedVideoIndices = new ArrayList<>();

    // For each section the full-list index of each shown row, and the unfiltered index list
    public static List<Integer> listOfAppIndices, listOfAllAppIndices;
    public static List<Integer> listOfAudioIndices, listOfAllAudioIndices;
    public static List<Integer> listOfVideoIndices, listOfAllVideoIndices;

    /**
     * appSourceDirs and appNames start null, while the three path lists after them start empty.
     */
    public static List<String> appSourceDirs, appNames;
    public static List<String> musicPaths = new ArrayList<>();
    public static List<String> photoPaths = new ArrayList<>();
    public static List<String> videoPaths = new ArrayList<>();

    public static AppListAdapter appsAdapter;
    public static MusicAdapter musicAdapter;
    public static FileAdapter photosAdapter;
    public static VideoAdapter videosAdapter;

    /**
     * Both hold the saved theme; the adapters read one or the other.
     */
    public static String appTheme, themeName;

    /**
     * Kept so the search listener can read which page is current.
     */
    private ViewPager viewPager;
    /**
     * Null until onCreateOptionsMenu runs, which is why onBackPressed checks it before use.
     */
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences preferences = new ThemePreferences(this);
        // Both statics get the same saved string on every creation, so after recreate() the
        // adapters see the new choice.
        appTheme = themeName = preferences.getTheme();
        // The style must be set before setContentView, or the views would inflate without it.
        setTheme(preferences.getThemeStyle());
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Only the light theme gets the light popup overlay. Dark and system_dependent both fall
        // to the dark one, so a saved system_dependent on a light system still gets
        // AppThemeDark_PopupOverlay.
        if (appTheme.equals(getString(R.string.light))) {
            toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        }
        else toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
        setSupportActionBar(toolbar);

        // The real display size is measured here and passed to the pager adapter.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        viewPager = findViewById(R.id.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page's fragment reaches
        // RESUMED; the others stop at STARTED.
        viewPager.setAdapter(new MainPagerAdapter(getApplicationContext(), this, null, null, null, null,
                getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, metrics));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The action view is kept in the field so onBackPressed can collapse it.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Photos have no filter
                Filterable[] pages = {appsAdapter, musicAdapter, null, videosAdapter};
                // getCurrentItem gives 0 to 3, which indexes pages. Position 2 is photos and
                // yields null, so no filter runs. A section whose adapter static is still null is
                // skipped the same way.
                Filterable page = pages[viewPager.getCurrentItem()];
                if (page != null) {
                    // Android's Filter works on a worker thread and publishes on the main thread,
                    // so the list changes after this call returns.
                    page.getFilter().filter(s);
                }
                // Returning true tells the SearchView the change was handled.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already follows each keystroke.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.save_apps) {
            startActivity(new Intent(this, SaveApp.class));
            return true;
        }
        if (item.getItemId() == R.id.themes) {
            showThemes();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showThemes() {
        // The dialog rows come from this array in this order, so which indexes it directly; which
        // 1 saves the dark string.
        final String[] themes = {getString(R.string.light), getString(R.string.dark), getString(R.string.system_dependent)};
        new AlertDialog.Builder(this)
                .setAdapter(new ThemeAdapter(this, themes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ThemePreferences(MainActivity.this).setTheme(themes[which]);
                        // recreate() reruns onCreate, which reads the saved string back and
                        // applies its style and popup theme.
                        recreate();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // An open search closes first; otherwise every section's selection is cleared on leaving.
        if (searchView != null && !searchView.isIconified()) {
            // Emptying the query first fires onQueryTextChange with an empty string, so the
            // current section's filter shows its full list again before the search collapses.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        else {
            // Selections are cleared only on this path, so collapsing a search keeps them.
            TempFileUtils.clearAllSelections();
            super.onBackPressed();
        }
    }
}
