/*
 * Builds one page of the four-page main screen, chosen by the "section_number" argument: 1 apps, 2
 * music, 3 photos, 4 videos. onCreateView inflates all four layouts, wires them in setupViews,
 * then for its section starts a native ad load into that page's layout plus either the app loader
 * or, once storage read access is granted, a media scanner. The listener callbacks rebuild the
 * matching lists and adapter held statically on MainActivity and attach the adapter to the page's
 * list. Context, activity and display metrics come from MainPagerAdapter's static fields, so that
 * adapter must exist first.
 */
package app.section;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.batch.AudioInfoListener;
import app.callbacks.batch.DocumentInfoListener;
import app.callbacks.batch.PhotoInfoListener;
import app.callbacks.batch.VideoInfoListener;
import app.callbacks.observer.AutoObserver;
import app.callbacks.observer.Toggle;
import app.export.apps.AppEntry;
import app.export.apps.AppListLoader;
import app.media.audio.AudioInfo;
import app.media.audio.AudioScanner;
import app.media.image.ImageScanner;
import app.media.image.PhotoInfo;
import app.media.video.DocumentInfo;
import app.media.video.VideoScanner;
import app.videos.list.AppListAdapter;
import app.videos.list.FileAdapter;
import app.videos.list.MusicAdapter;
import app.videos.list.VideoAdapter;
import app.utils.AppUtils;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.melmemex.sender.R;
import com.melmemex.sender.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves all four sections. Each instance starts only its own section's loader, but
 * every callback writes to the MainActivity statics that all pages share.
 */
public class TempFileUtils extends Fragment implements VideoInfoListener, AudioInfoListener, PhotoInfoListener, DocumentInfoListener {
    
    private TextView musicText, photosText, videosText;
    /**
     * All four layouts are inflated per instance, and setupViews wires each of them, but
     * onCreateView returns only the one matching the section.
     */
    private View mainView, musicView, photosView, videosView;
    private TextView musicGrantButton, photosGrantButton, videosGrantButton;
    private RecyclerView appsRecycler, musicRecycler, videosRecycler, photosRecycler;
    /**
     * These four are static, so each new instance replaces them in setupViews. After that,
     * clearAllSelections reaches only the listeners wired by the most recently created fragment.
     */
    private static Toggle appsSelectionReset, musicSelectionReset, photosSelectionReset, videosSelectionReset;
    /**
     * Created in setupViews for every instance, but only the apps section shows it, through
     * showProgress.
     */
    private ProgressDialog progressDialog;

    /**
     * Must run before the section-specific work in onCreateView, because showProgress, the ad
     * callbacks and the loader callbacks all use the views and dialog assigned here.
     */
    private void setupViews(
            final View mainView, final View musicView, final View photosView, final View videosView
    ) {

        appsSelectionReset = new Toggle();
        musicSelectionReset = new Toggle();
        photosSelectionReset = new Toggle();
        videosSelectionReset = new Toggle();

        // All four layouts reuse the ids recyclerView, textView and grantPermission, so each
        // lookup must go through its own parent view. Searching the wrong layout would quietly
        // return another page's widget.
        appsRecycler = mainView.findViewById(R.id.recyclerView);
        musicRecycler = musicView.findViewById(R.id.recyclerView);
        videosRecycler = videosView.findViewById(R.id.recyclerView);
        photosRecycler = photosView.findViewById(R.id.recyclerView);

        musicText = musicView.findViewById(R.id.textView);
        photosText = photosView.findViewById(R.id.textView);
        videosText = videosView.findViewById(R.id.textView);

        musicGrantButton = musicView.findViewById(R.id.grantPermission);
        photosGrantButton = photosView.findViewById(R.id.grantPermission);
        videosGrantButton = videosView.findViewById(R.id.grantPermission);

        // Bound to getContext(), which is available here because setupViews is called from
        // onCreateView.
        progressDialog = new ProgressDialog(getContext());

        // Clears the app selection and redraws the shared apps adapter. The try block absorbs the
        // exception raised when MainActivity.appsAdapter is still unset; within this code it is
        // assigned only in onAppsLoaded, and only for a non-empty list.
        appsSelectionReset.setListener(new AutoObserver() {
                                    @Override
                                    public void onChanged() {
                                        MainActivity.selectedAppIndices.clear();
                                        try {
                                            MainActivity.appsAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
        );
        // Same pattern for audio: empties selectedAudioIndices, then refreshes musicAdapter, which
        // this code assigns only when at least one audio item arrives.
        musicSelectionReset.setListener(new AutoObserver() {
                                     @Override
                                     public void onChanged() {
                                         MainActivity.selectedAudioIndices.clear();
                                         try {
                                             MainActivity.musicAdapter.notifyDataSetChanged();
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 }
        );
        // Photos variant: the photosAdapter it refreshes is assigned only in onPhotosLoaded with a
        // non-empty result.
        photosSelectionReset.setListener(new AutoObserver() {
                                     @Override
                                     public void onChanged() {
                                         MainActivity.selectedPhotoIndices.clear();
                                         try {
                                             MainActivity.photosAdapter.notifyDataSetChanged();
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 }
        );
        // Videos variant: the videosAdapter it refreshes is assigned only in onDocumentsLoaded
        // with a non-empty result.
        videosSelectionReset.setListener(new AutoObserver() {
                                   @Override
                                   public void onChanged() {
                                       MainActivity.selectedVideoIndices.clear();
                                       try {
                                           MainActivity.videosAdapter.notifyDataSetChanged();
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }
        );

        // Each section asks for storage access with its own request code
        musicGrantButton.setOnClickListener(new View.OnClickListener() {
            // Because the request goes through MainPagerAdapter.activity, the result is delivered
            // to that activity's onRequestPermissionsResult, not to this fragment. Nothing here
            // starts the scan after a grant; the permission is checked only when onCreateView
            // builds the page.
            @Override
            public void onClick(View v) {
                // Runtime permission requests exist only from API 23 (Android 6.0) on, so older
                // releases get just the error dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(MainPagerAdapter.activity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, 1000
                    );
                } else {
                    AppUtils.showDialog(
                            getContext(), "Error", "Available in android version >= 6 only", true, false
                    );
                }
            }
        });

        // Photos page, request code 1001; otherwise identical to the music handler.
        photosGrantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(MainPagerAdapter.activity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, 1001
                    );
                } else {
                    AppUtils.showDialog(
                            getContext(), "Error", "Available in android version >= 6 only", true, false
                    );
                }
            }
        });

        // Videos page, request code 1002; otherwise identical to the music handler.
        videosGrantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(MainPagerAdapter.activity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, 1002
                    );
                } else {
                    AppUtils.showDialog(
                            getContext(), "Error", "Available in android version >= 6 only", true, false
                    );
                }
            }
        });

    }

    /**
     * Keeps the section in the arguments Bundle rather than a field, so the number survives when
     * the framework recreates the fragment through its no-argument constructor. MainPagerAdapter
     * passes 1 to 4.
     */
    static TempFileUtils newInstance(int sectionNumber) {
        TempFileUtils fragment = new TempFileUtils();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The spinner shown here is not cancelable. It closes only when onAppsLoaded runs, so the
     * apps page stays blocked until the app list arrives.
     */
    private void loadAppsSection() {
        showProgress(true);
        // This fragment is passed as the listener, so the result comes back through onAppsLoaded,
        // which also closes the spinner.
        new AppListLoader(MainPagerAdapter.appContext, this).load();
    }

    /**
     * Called only after onCreateView has confirmed storage read permission. The scanner gets this
     * fragment as its listener.
     */
    private void loadMusicSection() {
        new AudioScanner(MainPagerAdapter.appContext, this).startScan();
    }

    /**
     * Also called only with read permission granted; results fill photosRecycler in
     * onPhotosLoaded.
     */
    private void loadPhotosSection() {
        new ImageScanner(MainPagerAdapter.appContext, this).startScan();
    }

    /**
     * The video page's list is filled in onDocumentsLoaded, the only callback here that touches
     * videosRecycler.
     */
    private void loadVideosSection() {
        new VideoScanner(MainPagerAdapter.appContext, this).startScan();
    }

    /**
     * Requests one native ad with the first ad unit id from resources and shows it in mainView's
     * ad template when it arrives. The other three loaders repeat this flow, each with its own
     * unit id, static slot and page layout.
     */
    private void loadFirstNativeAd(final Context context) {

        AdLoader.Builder builder = new AdLoader.Builder(
                context, getResources().getString(R.string.admob_native_id1)
        );

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The destroyed check runs only from API 17 up. When getActivity() is
                // null or destroyed, the new ad is destroyed and not shown. On older releases the ad is
                // always displayed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                }

                // Any ad already held in the static slot is destroyed before the slot is
                // overwritten, so each slot keeps only the latest ad.
                if (MainPagerAdapter.firstAd != null) {
                    MainPagerAdapter.firstAd.destroy();
                }

                MainPagerAdapter.firstAd = unifiedNativeAd;

                // Match the ad background to the chosen theme, else to the system setting
                ColorDrawable background;
                // appTheme is compared with the light and dark resource strings first; any other
                // value falls through to the device setting. Example: a theme matching neither, on
                // a device in dark mode, gets a black background.
                if (MainActivity.appTheme.equals(getResources().getString(R.string.light))) {
                    background = new ColorDrawable(Color.WHITE);
                } else if (MainActivity.appTheme.equals(getResources().getString(R.string.dark))) {
                    background = new ColorDrawable(Color.BLACK);
                } else if (AppUtils.isDarkMode(context)) {
                    background = new ColorDrawable(Color.BLACK);
                } else {
                    background = new ColorDrawable(Color.WHITE);
                }

                NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
                builder.withMainBackgroundColor(background);
                NativeTemplateStyle styles = builder.build();

                // mainView is the layout that section 1 returns, and section 1 is the only caller
                // of this method.
                final TemplateView template
                        = mainView.findViewById(R.id.ad);

                // The template is made visible only after styles and ad are set, so a load that
                // never returns leaves the ad area as the layout declares it.
                template
                        .setStyles(styles);
                template
                        .setNativeAd(unifiedNativeAd);
                template
                        .setVisibility(View.VISIBLE);
            }
        });

        // No failure listener is registered, so when no ad is returned nothing on screen changes.
        AdRequest requestParams = new AdRequest.Builder()
                .build();
        builder.build()
                .loadAd(requestParams);

    }

    /**
     * Same flow as loadFirstNativeAd with the second unit id, the secondAd slot and musicView.
     */
    private void loadSecondNativeAd(final Context context) {

        AdLoader.Builder builder = new AdLoader.Builder(
                context, getResources().getString(R.string.admob_native_id2)
        );

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                }

                if (MainPagerAdapter.secondAd != null) {
                    MainPagerAdapter.secondAd.destroy();
                }

                MainPagerAdapter.secondAd = unifiedNativeAd;

                ColorDrawable background;
                if (MainActivity.appTheme.equals(getResources().getString(R.string.light))) {
                    background = new ColorDrawable(Color.WHITE);
                } else if (MainActivity.appTheme.equals(getResources().getString(R.string.dark))) {
                    background = new ColorDrawable(Color.BLACK);
                } else if (AppUtils.isDarkMode(context)) {
                    background = new ColorDrawable(Color.BLACK);
                } else {
                    background = new ColorDrawable(Color.WHITE);
                }

                NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
                builder.withMainBackgroundColor(background);
                NativeTemplateStyle styles = builder.build();

                // musicView is the page returned for section 2, the only section that calls this
                // method.
                final TemplateView template
                        = musicView.findViewById(R.id.ad);

                template
                        .setStyles(styles);
                template
                        .setNativeAd(unifiedNativeAd);
                template
                        .setVisibility(View.VISIBLE);
            }
        });

        AdRequest requestParams = new AdRequest.Builder()
                .build();
        builder.build()
                .loadAd(requestParams);

    }

    /**
     * Same flow with the third unit id, the thirdAd slot and photosView, for section 3.
     */
    private void loadThirdNativeAd(final Context context) {

        AdLoader.Builder builder = new AdLoader.Builder(
                context, getResources().getString(R.string.admob_native_id3)
        );

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                }

                if (MainPagerAdapter.thirdAd != null) {
                    MainPagerAdapter.thirdAd.destroy();
                }

                MainPagerAdapter.thirdAd = unifiedNativeAd;

                ColorDrawable background;
                if (MainActivity.appTheme.equals(getResources().getString(R.string.light))) {
                    background = new ColorDrawable(Color.WHITE);
                } else if (MainActivity.appTheme.equals(getResources().getString(R.string.dark))) {
                    background = new ColorDrawable(Color.BLACK);
                } else if (AppUtils.isDarkMode(context)) {
                    background = new ColorDrawable(Color.BLACK);
                } else {
                    background = new ColorDrawable(Color.WHITE);
                }

                NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
                builder.withMainBackgroundColor(background);
                NativeTemplateStyle styles = builder.build();

                final TemplateView template
                        = photosView.findViewById(R.id.ad);

                template
                        .setStyles(styles);
                template
                        .setNativeAd(unifiedNativeAd);
                template
                        .setVisibility(View.VISIBLE);
            }
        });

        AdRequest requestParams = new AdRequest.Builder()
                .build();
        builder.build()
                .loadAd(requestParams);

    }

    /**
     * Same flow with the fourth unit id, the fourthAd slot and videosView, for section 4.
     */
    private void loadFourthNativeAd(final Context context) {

        AdLoader.Builder builder = new AdLoader.Builder(
                context, getResources().getString(R.string.admob_native_id4)
        );

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                }

                if (MainPagerAdapter.fourthAd != null) {
                    MainPagerAdapter.fourthAd.destroy();
                }

                MainPagerAdapter.fourthAd = unifiedNativeAd;

                ColorDrawable background;
                if (MainActivity.appTheme.equals(getResources().getString(R.string.light))) {
                    background = new ColorDrawable(Color.WHITE);
                } else if (MainActivity.appTheme.equals(getResources().getString(R.string.dark))) {
                    background = new ColorDrawable(Color.BLACK);
                } else if (AppUtils.isDarkMode(context)) {
                    background = new ColorDrawable(Color.BLACK);
                } else {
                    background = new ColorDrawable(Color.WHITE);
                }

                NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
                builder.withMainBackgroundColor(background);
                NativeTemplateStyle styles = builder.build();

                final TemplateView template
                        = videosView.findViewById(R.id.ad);

                template
                        .setStyles(styles);
                template
                        .setNativeAd(unifiedNativeAd);
                template
                        .setVisibility(View.VISIBLE);
            }
        });

        AdRequest requestParams = new AdRequest.Builder()
                .build();
        builder.build()
                .loadAd(requestParams);

    }

    /**
     * Passing true shows an indeterminate spinner that neither a tap outside nor the back button
     * can close; false dismisses it. The settings are reapplied on each show.
     */
    private void showProgress(boolean state) {
        if (state) {
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Toggling all four toggles clears all four MainActivity selections. This requires setupViews
     * to have run at least once, because the toggles are created there.
     */
    public static void clearAllSelections() {
        appsSelectionReset.toggle();
        musicSelectionReset.toggle();
        photosSelectionReset.toggle();
        videosSelectionReset.toggle();
    }

    /**
     * Every call inflates all four layouts, whatever the section, because setupViews looks up
     * widgets in each of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_main, container, false);
        musicView = inflater.inflate(R.layout.fragment_music, container, false);
        photosView = inflater.inflate(R.layout.fragment_photos, container, false);
        videosView = inflater.inflate(R.layout.fragment_videos, container, false);

        setupViews(mainView, musicView, photosView, videosView);

        int sectionNumber;

        // Missing arguments fall back to section 1, the apps page.
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number");
        } else {
            sectionNumber = 1;
        }

        // Example: pager position 2 gives section 3, which starts the third ad and, with
        // permission, the image scan, then returns photosView. A number outside 1 to 4 returns
        // null, so no view is created.
        switch (sectionNumber) {

            case 1:

                // Both loads start before the view is returned; their callbacks arrive later and
                // write into mainView's widgets.
                loadFirstNativeAd(getContext());
                loadAppsSection();

                return mainView;

            case 2:

                loadSecondNativeAd(getContext());

                // Without read permission, the notice text and grant button are shown and no scan
                // starts. With it, both are hidden and the audio scan begins.
                if (ContextCompat.checkSelfPermission(
                        MainPagerAdapter.appContext, Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) {
                    musicText.setVisibility(View.VISIBLE);
                    musicGrantButton.setVisibility(View.VISIBLE);
                } else {
                    musicText.setVisibility(View.GONE);
                    musicGrantButton.setVisibility(View.GONE);
                    loadMusicSection();
                }

                return musicView;

            case 3:

                loadThirdNativeAd(getContext());

                // Same permission gate for the photos page.
                if (ContextCompat.checkSelfPermission(
                        MainPagerAdapter.appContext, Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) {
                    photosText.setVisibility(View.VISIBLE);
                    photosGrantButton.setVisibility(View.VISIBLE);
                } else {
                    photosText.setVisibility(View.GONE);
                    photosGrantButton.setVisibility(View.GONE);
                    loadPhotosSection();
                }

                return photosView;

            case 4:

                loadFourthNativeAd(getContext());

                // Same permission gate for the videos page.
                if (ContextCompat.checkSelfPermission(
                        MainPagerAdapter.appContext, Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) {
                    videosText.setVisibility(View.VISIBLE);
                    videosGrantButton.setVisibility(View.VISIBLE);
                } else {
                    videosText.setVisibility(View.GONE);
                    videosGrantButton.setVisibility(View.GONE);
                    loadVideosSection();
                }

                return videosView;

            default:
                return null;

        }

    }

    /**
     * Dismisses the spinner first, then rebuilds MainActivity's parallel lists so that index i in
     * appSourceDirs, appNames and both index lists refers to apps[i]. The two index lists start
     * identical, 0 to n-1; for three apps each holds 0, 1, 2.
     */
    @Override
    public void onAppsLoaded(AppEntry[] apps) {

        showProgress(false);

        List<ApplicationInfo> appsList = new ArrayList<>();
        List<String> appsNameList = new ArrayList<>();
        MainActivity.listOfAppIndices = new ArrayList<>();
        MainActivity.listOfAllAppIndices = new ArrayList<>();
        MainActivity.appSourceDirs = new ArrayList<>();
        MainActivity.appNames = new ArrayList<>();

        for (int i = 0; i < apps.length; i++) {

            String appName;

            // If loadLabel throws, the package name becomes the display name, so appNames still
            // gets exactly one entry per app and the lists stay aligned.
            try {

                appName = apps[i].getApplicationInfo()
                        .loadLabel(MainPagerAdapter.appContext.getPackageManager())
                        .toString();

            } catch (Exception e) {
                appName = apps[i].getApplicationInfo().packageName;
            }

            MainActivity.appSourceDirs.add(apps[i].getApplicationInfo().sourceDir);
            MainActivity.appNames.add(appName);

            MainActivity.listOfAppIndices
                    .add(i);
            MainActivity.listOfAllAppIndices
                    .add(i);
            appsList.add(apps[i].getApplicationInfo());
            appsNameList.add(appName);

        }

        // With no apps the list is emptied by removing its adapter; MainActivity.appsAdapter is
        // not reassigned in this branch.
        if (apps.length < 1) {

            appsRecycler.setAdapter(null);

        } else {
            // Assigned to MainActivity.appsAdapter in the same statement, so the apps selection
            // toggle refreshes this adapter.
            AppListAdapter adapter = MainActivity.appsAdapter = new AppListAdapter(
                    getContext(),
                    appsList,
                    appsNameList,
                    MainActivity.appTheme
            );
            appsRecycler.setAdapter(adapter);

            // Integer division at 200 pixels per column: a 1080-pixel-wide screen gives 1080 / 200
            // = 5 columns, with the remainder dropped.
            int noOfColumns = MainPagerAdapter.displayMetrics.widthPixels / 200;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), noOfColumns);
            appsRecycler.setLayoutManager(gridLayoutManager);

        }

    }

    /**
     * Builds parallel title, artist and path lists for the adapter, and resets MainActivity's path
     * and index lists so that position i maps to audios[i]. Unlike onAppsLoaded it leaves the
     * progress dialog alone, since the music page never shows it.
     */
    @Override
    public void onAudiosLoaded(AudioInfo[] audios) {

        List<String> musicNames = new ArrayList<>();
        List<String> artistNames = new ArrayList<>();
        List<String> musicPaths = new ArrayList<>();
        MainActivity.listOfAudioIndices = new ArrayList<>();
        MainActivity.listOfAllAudioIndices = new ArrayList<>();
        MainActivity.musicPaths = new ArrayList<>();

        for (int i = 0; i < audios.length; i++) {

            musicNames.add(audios[i].getTitle());
            artistNames.add(audios[i].getArtist());
            musicPaths.add(audios[i].getPath());
            // add(i, ...) on a fresh list acts as an append, because i equals the list's size on
            // each pass.
            MainActivity.musicPaths.add(i, audios[i].getPath());

            MainActivity.listOfAudioIndices
                    .add(i);
            MainActivity.listOfAllAudioIndices
                    .add(i);

        }

        // An empty scan removes the adapter and reuses the permission notice TextView to show the
        // empty-state message.
        if (audios.length < 1) {

            musicRecycler.setAdapter(null);
            musicText.setText(getString(R.string.empty));
            musicText.setVisibility(View.VISIBLE);

        } else {

            // Stored in MainActivity.musicAdapter in the same statement, which is what the music
            // selection toggle refreshes.
            MusicAdapter adapter = MainActivity.musicAdapter = new MusicAdapter(
                    MainPagerAdapter.appContext,
                    musicNames,
                    artistNames,
                    musicPaths,
                    getActivity(),
                    MainActivity.appTheme
            );
            musicRecycler.setAdapter(adapter);

            // Vertical and not reversed, so rows follow the scanner's order.
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    getContext(), LinearLayoutManager.VERTICAL, false
            );

            musicRecycler.setLayoutManager(layoutManager);

        }

    }

    /**
     * Photos need only a plain path array for FileAdapter plus MainActivity.photoPaths; unlike the
     * other sections, no index lists are rebuilt here.
     */
    @Override
    public void onPhotosLoaded(PhotoInfo[] photos) {

        String[] photosPaths = new String[photos.length];
        MainActivity.photoPaths = new ArrayList<>();

        for (int i = 0; i < photos.length; i++) {
            photosPaths[i] = photos[i].getPath();
            MainActivity.photoPaths.add(i, photos[i].getPath());
        }

        // Empty results clear the list and show the empty-state text, as on the music page.
        if (photos.length < 1) {

            photosRecycler.setAdapter(null);
            photosText.setText(getString(R.string.empty));
            photosText.setVisibility(View.VISIBLE);

        } else {

            // Stored in MainActivity.photosAdapter, which the photos selection toggle refreshes.
            FileAdapter adapter = MainActivity.photosAdapter = new FileAdapter(
                    MainPagerAdapter.appContext, photosPaths, getActivity()
            );
            photosRecycler.setAdapter(adapter);

            // 264 pixels per column: at 1080 pixels wide, 1080 / 264 = 4 columns, with the
            // remainder dropped.
            int noOfColumns = MainPagerAdapter.displayMetrics.widthPixels / 264;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), noOfColumns);
            photosRecycler.setLayoutManager(gridLayoutManager);

        }

    }

    /**
     * Fills the video page. Although the elements are DocumentInfo, titles, duration strings and
     * paths go to videosRecycler, and MainActivity's video index and path lists are rebuilt so
     * that position i maps to videos[i].
     */
    @Override
    public void onDocumentsLoaded(DocumentInfo[] videos) {

            List<String> videoTitles = new ArrayList<>();
            List<String> durationList = new ArrayList<>();
            List<String> videoPaths = new ArrayList<>();
            MainActivity.listOfVideoIndices = new ArrayList<>();
            MainActivity.listOfAllVideoIndices = new ArrayList<>();
            MainActivity.videoPaths = new ArrayList<>();

            for (int i = 0; i < videos.length; i++) {

                videoTitles.add(videos[i].getTitle());
                durationList.add(videos[i].getDuration());
                videoPaths.add(videos[i].getPath());
                MainActivity.videoPaths.add(i, videos[i].getPath());

                MainActivity.listOfVideoIndices
                        .add(i);
                MainActivity.listOfAllVideoIndices
                        .add(i);

            }

            // Empty results clear the list and reuse videosText for the empty-state message.
            if (videos.length < 1) {

                videosRecycler.setAdapter(null);
                videosText.setText(getString(R.string.empty));
                videosText.setVisibility(View.VISIBLE);

            } else {

                // Assigning MainActivity.videosAdapter here lets the videos selection toggle
                // refresh this list.
                VideoAdapter adapter = MainActivity.videosAdapter = new VideoAdapter(
                        MainPagerAdapter.appContext,
                        videoTitles,
                        durationList,
                        videoPaths,
                        MainActivity.appTheme
                );
                videosRecycler.setAdapter(adapter);

                // Vertical and not reversed, so rows keep the order the callback received.
                LinearLayoutManager layoutManager = new LinearLayoutManager(
                        getContext(), LinearLayoutManager.VERTICAL, false
                );
                videosRecycler.setLayoutManager(layoutManager);

            }

    }

}
