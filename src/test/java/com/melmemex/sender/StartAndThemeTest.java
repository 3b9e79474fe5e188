/*
 * Tests of app start and theming: the splash screen's timed hand-off to the privacy policy screen
 * or to MainActivity, the theme picker dialog and the colours each theme gives, and the error
 * dialogs of SaveApp. afterSplash builds a splash screen and steps the main looper clock across
 * its delay to get the intent it starts. splashBackground builds a fresh splash screen to read its
 * colour. The accepted policy and the chosen theme are read back through ThemePreferences.
 */
package com.melmemex.sender;

import static com.melmemex.sender.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.melmemex.sender.activities.AcceptPrivacyPolicy;
import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.SaveApp;
import com.melmemex.sender.activities.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import app.utils.ThemePreferences;

@RunWith(RobolectricTestRunner.class)
public class StartAndThemeTest {

    @Before
    public void setUp() {
        Fixtures.setUp();
    }

    /**
     * At 200 ms nothing has been started yet; after 50 ms more (250 ms in all) the splash screen
     * is finishing and has started the next screen, whose intent is returned.
     */
    private static Intent afterSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static int splashBackground() {
        // A fresh splash screen is built each time, so it picks up whatever theme is saved at that
        // moment.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return background(splash.findViewById(R.id.content));
    }

    @Test
    public void firstRunGoesThroughThePolicyAndLaterRunsStraightToTheMainScreen() {
        Intent next = afterSplash();
        assertEquals(AcceptPrivacyPolicy.class.getName(), next.getComponent().getClassName());

        AcceptPrivacyPolicy policy = Robolectric.buildActivity(AcceptPrivacyPolicy.class, next).setup().get();
        // Accepting stores the flag, starts MainActivity and finishes the policy screen; a later
        // splash then goes straight to MainActivity.
        policy.findViewById(R.id.accept).performClick();
        assertTrue(new ThemePreferences(policy).isPrivacyPolicyAccepted());
        assertEquals(MainActivity.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void themeListTicksTheSavedThemeAndAPickIsSavedAndShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.themes);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter themes = dialog.getListView().getAdapter();
        // The picker has three entries; before any pick the third is ticked, and item 1 is "Dark".
        assertEquals(3, themes.getCount());
        int[] ticks = new int[3];
        for (int i = 0; i < 3; i++) {
            ticks[i] = themes.getView(i, null, dialog.getListView()).findViewById(R.id.tick).getVisibility();
        }
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.VISIBLE}, ticks);
        assertEquals("Dark", themes.getItem(1));

        // Picking an entry saves it at once, and the splash screen and a new MainActivity then use
        // the dark primary colour.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Dark", new ThemePreferences(activity).getTheme());
        assertEquals(color(R.color.colorPrimaryD), splashBackground());
        MainActivity dark = Robolectric.buildActivity(MainActivity.class).setup().get();
        // themeName is static on MainActivity and is set when an activity is built.
        assertEquals("Dark", MainActivity.themeName);
        assertEquals(color(R.color.colorPrimaryD), background(dark.getWindow().getDecorView()));

        // Saving "Light" directly, without the dialog, is enough for the next splash screen to use
        // the light colour.
        new ThemePreferences(activity).setTheme("Light");
        assertEquals(color(R.color.colorPrimary), splashBackground());
    }

    @Test
    @Config(qualifiers = "night")
    public void systemDependentFollowsNightMode() {
        assertEquals(color(R.color.colorPrimaryD), splashBackground());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(color(R.color.colorPrimaryD), background(activity.getWindow().getDecorView()));
    }

    @Test
    public void dialogsMarkErrorsAndCanLeaveTheTitleOut() {
        SaveApp screen = Robolectric.buildActivity(SaveApp.class).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED; code 200 is the code SaveApp uses for its
        // storage request.
        screen.onRequestPermissionsResult(200, new String[0], new int[]{-1});
        AlertDialog denied = lastAlert();
        assertEquals("Permission to write external storage denied", shadowOf(denied).getMessage());
        assertEquals("ERROR", shadowOf(denied).getTitle());
        assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(denied).getIconId());
        assertTrue(denied.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equalsIgnoreCase("OK"));

        // An error passed through onError gets a dialog with an empty title and the message alone.
        screen.onError("ERROR! External storage absent");
        AlertDialog untitled = lastAlert();
        assertEquals("ERROR! External storage absent", shadowOf(untitled).getMessage());
        assertEquals("", shadowOf(untitled).getTitle().toString());
    }
}
