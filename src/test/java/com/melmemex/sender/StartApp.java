/*
 * Walks through the app as a launch would, starting from the launcher intent for this package and
 * building each activity the previous one starts, until one starts nothing. For each screen it
 * prints the title and the visible texts and saves a PNG under target/. The policy screen is shown
 * and then accepted, screens with a ViewPager get one picture per page, and the others get one
 * picture. settle advances both real time and the main looper clock between steps, so timed and
 * background work can finish before a screen is captured.
 */
package com.melmemex.sender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melmemex.sender.activities.AcceptPrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host would: the launcher intent to the splash screen, then each
 * activity that is started, printing every screen's title and texts and saving a PNG of it
 * under target/. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Labels for pages 0 to 3 in pager order, used only in the printed heading.
     */
    private static final String[] SECTIONS = {"apps", "music", "photos", "videos"};

    /**
     * Counts saved pictures across the whole walk; it is incremented before use, so the first file
     * is screen-1.png.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            // The class is loaded by the name in the intent's component, so the walk follows
            // whatever the previous activity started.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle(1);
            // The policy screen is captured before the click, because accepting starts the next
            // screen and finishes this one.
            if (activity instanceof AcceptPrivacyPolicy) {
                show(activity, "");
                activity.findViewById(R.id.accept).performClick();
            }
            ViewPager pager = activity.findViewById(R.id.viewPager);
            // The null check sits in the loop condition, so activities without a pager skip the
            // loop.
            for (int page = 0; pager != null && page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                settle(20);
                show(activity, " - " + SECTIONS[page]);
            }
            // Leaves out the policy screen, which was already captured before its click.
            if (pager == null && !(activity instanceof AcceptPrivacyPolicy)) {
                show(activity, "");
            }
            // The splash screen moves on after its 250 ms
            settle(10);
            // Returns null once the activity has started nothing, which ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Each round sleeps 50 ms of real time so work on other threads can finish, then moves the
     * main looper clock 50 ms and runs what is due. For example, settle(20) covers one second.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void show(Activity activity, String part) throws Exception {
        System.out.println("== " + activity.getTitle() + part);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view's laid-out size sets the picture size; under the qualifiers
        // w360dp-h640dp-xhdpi, where xhdpi is 2 pixels per dp, that is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++screens) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }

    private static void printTexts(View view) {
        // Hidden views and views with no visible area on screen are skipped together with all
        // their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
