/*
 * Supplies a four-page pager whose pages are TempFileUtils fragments numbered 1 to 4. It keeps the
 * context, activity, four native ads and display metrics in static fields that those fragments
 * read. The constructor must therefore run before any page builds its view.
 */
package app.section;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so each new adapter overwrites the values that every existing page reads from here.
     */
    static Context appContext;
    static Activity activity;
    static UnifiedNativeAd firstAd;
    static UnifiedNativeAd secondAd;
    static UnifiedNativeAd thirdAd;
    static UnifiedNativeAd fourthAd;
    static DisplayMetrics displayMetrics;

    public MainPagerAdapter(
            Context context,
            Activity activity,
            UnifiedNativeAd firstAd, UnifiedNativeAd secondAd, UnifiedNativeAd thirdAd, UnifiedNativeAd fourthAd,
            FragmentManager fm,
            int behaviour,
            DisplayMetrics metrics) {

        super(fm, behaviour);

        appContext = context;
        MainPagerAdapter.activity = activity;
        MainPagerAdapter.firstAd = firstAd;
        MainPagerAdapter.secondAd = secondAd;
        MainPagerAdapter.thirdAd = thirdAd;
        MainPagerAdapter.fourthAd = fourthAd;
        displayMetrics = metrics;

    }

    @Override
    public Fragment getItem(int position) {
        // Pager positions 0 to 3 become section numbers 1 to 4; for example position 2 yields
        // section 3, the photos page.
        return TempFileUtils.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return 4;
    }

}
