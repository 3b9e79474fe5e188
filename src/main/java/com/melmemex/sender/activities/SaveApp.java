/*
 * Lists installed apps in a grid, lets the user pick some, and copies their APK files into
 * Downloads/Extracted. onCreate applies the saved theme, starts AppListLoader, and onAppsLoaded
 * fills the parallel label and path lists and the adapter. The floating button checks the
 * selection and the write permission, then startExtraction maps the static selectedPositions to
 * source paths and file names for a FileExportTask. onStateChanged and onReset close each run:
 * they hide the spinner, clear the selection and reset the extracting flag. Pausing or stopping
 * the screen cancels a running export, and every lifecycle step also toggles the static
 * MainActivity.resumed.
 */
package com.melmemex.sender.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.melmemex.sender.R;

import app.callbacks.StatusListener;
import app.callbacks.batch.VideoInfoListener;
import app.export.FileExportTask;
import app.export.apps.AppEntry;
import app.export.apps.AppListLoader;
import app.utils.AppUtils;
import app.utils.ThemePreferences;
import app.videos.list.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SaveApp extends AppCompatActivity implements VideoInfoListener, StatusListener {

    /**
     * Created only in onAppsLoaded, and only when at least one app was found. Until then it stays
     * null, which is why the search listener checks it.
     */
    AppListAdapter adapter;
    SearchView searchView;
    /**
     * Static and re-created in initViews. startExtraction reads each entry as an index into
     * appPaths and appLabels, and the list is cleared after success, failure, cancel and back.
     */
    public static ArrayList<Integer> selectedPositions;
    RecyclerView appList;
    ProgressDialog progressDialog;
    /**
     * appPaths and appLabels are parallel lists: index i in both refers to the same loaded app.
     */
    List<String> appPaths;
    List<String> appLabels;
    /**
     * Set only by startExtraction and cleared on finish, reset or any cancel. It guards every
     * extractTask.cancel call, so cancel is never called on a task that was not started.
     */
    boolean extracting = false;
    FileExportTask extractTask;
    String theme;
    public static List<Integer> filteredIndices;
    public static List<Integer> allIndices;
    /**
     * Kept so the previous ad can be destroyed when a new one arrives, and again in onDestroy.
     */
    UnifiedNativeAd nativeAd;

    /**
     * The dialog is cancelable but not by outside touches, so only a back press cancels it, and
     * that reaches the OnCancelListener set in initViews.
     */
    private void showProgress(boolean status) {
        if (status) {
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        else {
            progressDialog.dismiss();
        }
    }

    /**
     * A stored light or dark preference wins. Any other stored value falls back to the system
     * dark-mode setting reported by AppUtils.isDarkMode.
     */
    private void applyThemeBackground() {
        if (theme.equals(getResources().getString(R.string.light))) {
            applyLightBackground();
            return;
        }
        if (theme.equals(getResources().getString(R.string.dark))) {
            applyDarkBackground();
            return;
        }
        if (AppUtils.isDarkMode(this)) {
            applyDarkBackground();
        }
        else applyLightBackground();
    }

    /**
     * Must run after setContentView, because it looks up views. It also creates progressDialog,
     * which showProgress needs.
     */
    private void initViews() {
        FloatingActionButton fab = findViewById(R.id.fab);
        appList = findViewById(R.id.recyclerView);
        selectedPositions = new ArrayList<>();
        progressDialog = new ProgressDialog(this);

        loadNativeAd();

        // While the app list is loading, extracting is false, so cancelling only closes the
        // spinner. During an export, cancelling also stops the task.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (extracting) {
                    extractTask.cancel(true);
                    extracting = false;
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: with nothing selected, a snackbar appears; without the write
                // permission, it is requested with code 200, which onRequestPermissionsResult
                // matches; otherwise the export starts at once.
                if (selectedPositions.size() == 0) {
                    Snackbar.make(fab, "No item selected", Snackbar.LENGTH_LONG).show();
                }
                else if (ContextCompat.checkSelfPermission(SaveApp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(SaveApp.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    }
                }
                else startExtraction();
            }
        });
    }

    private void loadNativeAd() {
        // The ad unit id comes from string resources. The loaded callback below runs later,
        // possibly after the screen has gone.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_id5));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // isDestroyed exists only from API 17. On older versions the check is skipped and
                // the ad is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    // The activity has been destroyed, so clean up the ad's resources.
                    unifiedNativeAd.destroy();
                    return;
                }

                //If there was previously an ad loaded, then get rid of it
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                nativeAd = unifiedNativeAd;
                ColorDrawable color;

                // Uses the same choice as applyThemeBackground: white for light, black for dark,
                // and for any other value the system dark mode decides.
                if (theme.equals(getResources().getString(R.string.light))) {
                    color = new ColorDrawable(Color.WHITE);
                }
                else if (theme.equals(getResources().getString(R.string.dark))) {
                    color = new ColorDrawable(Color.BLACK);
                }
                else if (AppUtils.isDarkMode(SaveApp.this)) {
                    color = new ColorDrawable(Color.BLACK);
                }
                else color = new ColorDrawable(Color.WHITE);

                // The ad template is shown only here, after an ad has loaded.
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(color).build();
                TemplateView template = findViewById(R.id.ad);
                template.setStyles(styles);
                template.setNativeAd(unifiedNativeAd);
                template.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        builder.build().loadAd(adRequest);
    }

    /**
     * Shows the spinner first, so a back press can cancel through the dialog's OnCancelListener.
     * Example: with selectedPositions [3, 0], sources become {appPaths[3], appPaths[0]} and names
     * become {appLabels[3] + ".apk", appLabels[0] + ".apk"}. The activity passes itself to the
     * task as its listener.
     */
    private void startExtraction() {
        extracting = true;
        showProgress(true);
        String saveTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/Extracted";

            String[] sources = new String[selectedPositions.size()];
            String[] names = new String[selectedPositions.size()];
            for (int i = 0; i < selectedPositions.size(); i++) {
                sources[i] = appPaths.get(selectedPositions.get(i));
                names[i] = appLabels.get(selectedPositions.get(i)) + ".apk";
            }

            extractTask = new FileExportTask(sources, names, saveTo, this);
            extractTask.execute();
    }

    @Override
    public void onBackPressed() {
        // When isIconified() returns false, back clears the query and iconifies the search view instead of
        // leaving. Otherwise the selection is dropped and the screen closes.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        else {
            // Leaving the screen drops the selection, because the static list would otherwise keep
            // its old indices.
            selectedPositions.clear();
            MainActivity.resumed = true;
            super.onBackPressed();
        }
    }

    /**
     * The navigation bar colour can only be set from Lollipop on; the layout background is set on
     * every version.
     */
    private void applyDarkBackground() {
        RelativeLayout layout = findViewById(R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryD));
        }
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryD));
    }

    private void applyLightBackground() {
        RelativeLayout layout = findViewById(R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * setTheme must come before setContentView for the views to inflate with that style; onCreate
     * keeps this order.
     */
    private void applyThemeStyle() {
        int style;
        if (theme.equals(getResources().getString(R.string.light))) {
            style = R.style.AppTheme_NoActionBar;
        }
        else if (theme.equals(getResources().getString(R.string.dark))) {
            style = R.style.AppThemeDark_NoActionBar;
        }
        else style = R.style.AppThemeSystemDependent_NoActionBar;
        setTheme(style);
    }

    @Override
    public void onError(String message) {
        AppUtils.showDialog(SaveApp.this, "", message, true, true);
    }

    @Override
    public void onStateChanged(boolean success) {
        showProgress(false);
        if (success) {
            AppUtils.showDialog(SaveApp.this, "Success", "Apps saved to downloads/extracted folder", false, false);
        }
        else AppUtils.showDialog(SaveApp.this, "Error", "Process failed", true, false);

        selectedPositions.clear();
        extracting = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReset() {
        showProgress(false);
        AppUtils.showDialog(SaveApp.this, "", "Process cancelled", false, true);
        selectedPositions.clear();
        extracting = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because applyThemeStyle, applyThemeBackground, the popup choice and the ad
        // listener all compare against it.
        theme = new ThemePreferences(this).getTheme();
        applyThemeStyle();
        setContentView(R.layout.save_app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only an exact light preference gets the light popup; dark and any other value get the
        // dark one.
        if (theme.equals(getResources().getString(R.string.light))) {
            toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        }
        else toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
        setSupportActionBar(toolbar);

        // Stays false while this screen is in front. It is set true on pause, stop, destroy and
        // back, and false again in onResume.
        MainActivity.resumed = false;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // initViews has to run before showProgress below, since it creates the dialog.
        initViews();
        applyThemeBackground();

        // The spinner stays up until the loader calls onAppsLoaded, which dismisses it.
        showProgress(true);
        // The activity is both the context and the listener; the loader answers through
        // onAppsLoaded.
        AppListLoader task = new AppListLoader(this, this);
        task.load();
    }

    @Override
    public void onAppsLoaded(AppEntry[] entries) {
        showProgress(false);

        // If loadLabel throws, the package name is used as the label, so every app still gets an
        // entry.
        List<ApplicationInfo> apps = new ArrayList<>();

        appLabels = new ArrayList<>();
        appPaths = new ArrayList<>();
        filteredIndices = new ArrayList<>();
        allIndices = new ArrayList<>();

        // Each entry keeps the same index i in appLabels, appPaths, apps, filteredIndices and
        // allIndices. Both index lists therefore start as 0..n-1.
        for (int i = 0; i < entries.length; i++) {
            String appLabel;
            try {
                appLabel = entries[i].getApplicationInfo().loadLabel(getPackageManager()).toString();
            }
            catch (Exception e) {
                appLabel = entries[i].getApplicationInfo().packageName;
            }
            apps.add(entries[i].getApplicationInfo());
            appLabels.add(appLabel);
            filteredIndices.add(i);
            allIndices.add(i);
            appPaths.add(entries[i].getApplicationInfo().sourceDir);
        }
        // With no entries, the grid gets no adapter and the adapter field stays null.
        if (entries.length < 1) {
            appList.setAdapter(null);
        }
        else {
            //Initialize adapter
            adapter = new AppListAdapter(this, apps, appLabels, theme);
            appList.setAdapter(adapter);

            //Dynamically compute number of columns
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The column count is the screen width in pixels divided by 200, using integer
            // division. Example: 1080 px gives 5 columns, and 1440 px gives 7.
            int minWidth = 200;
            int numCol = metrics.widthPixels / minWidth;
            GridLayoutManager layoutManager = new GridLayoutManager(this , numCol);
            appList.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_app, menu);

        // Get the SearchView
        MenuItem searchItem = menu.findItem(R.id.search);
        // This is the only place searchView is assigned, and onBackPressed reads it.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search apps");
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Each query text is passed to the adapter's filter, once the list has one.
                if (adapter != null) adapter.getFilter().filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering already happens as the text changes.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search field back to its icon.
                if (!hasFocus) {
                    searchView.setIconified(true);
                    searchItem.collapseActionView();
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button takes the same path as back, and the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Releases the native ad, so it does not outlive the activity.
        MainActivity.resumed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 200 matches the request code used by the floating button. When the permission is
            // granted, the export the user asked for starts right away.
            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permissions granted
                    startExtraction();
                }
                else {
                   AppUtils.showDialog(this, "ERROR", "Permission to write external storage denied", true, false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        MainActivity.resumed = true;
        if (extracting) {
            extractTask.cancel(true);
            extracting = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        MainActivity.resumed = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        // Repeats the pause cleanup; the extracting check keeps a second cancel from happening.
        MainActivity.resumed = true;
        if (extracting) {
            extractTask.cancel(true);
            extracting = false;
        }
        super.onStop();
    }
}
