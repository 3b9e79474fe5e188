/*
 * Shows a themed launcher icon briefly and, after 250 ms, opens either the privacy policy screen
 * or the main screen, then finishes itself. The theme comes from ThemePreferences: light or dark
 * if one is stored, otherwise the system dark-mode setting. Back is ignored, so the delayed switch
 * always decides where the user goes.
 */
package com.melmemex.sender.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melmemex.sender.R;

import app.utils.AppUtils;
import app.utils.ThemePreferences;

public class SplashScreen extends AppCompatActivity {

    private String theme;

    /**
     * Left empty so back cannot close the splash before the delayed switch runs.
     */
    @Override
    public void onBackPressed() {}

    /**
     * A stored light or dark preference wins; any other value follows AppUtils.isDarkMode.
     */
    private void applyThemeBackground() {
        if (theme.equals(getResources().getString(R.string.light))) {
            applyLightColors();
            return;
        }
        if (theme.equals(getResources().getString(R.string.dark))) {
            applyDarkColors();
            return;
        }
        if (AppUtils.isDarkMode(this)) {
            applyDarkColors();
        }
        else applyLightColors();
    }

    /**
     * Besides the background and navigation bar, this also recolours the title text for contrast.
     */
    private void applyDarkColors() {
        RelativeLayout layout = findViewById(R.id.content);
        TextView text = findViewById(R.id.textView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryD));
        }
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryD));
        text.setTextColor(ContextCompat.getColor(this, R.color.colorTextLargeD));
    }

    private void applyLightColors() {
        RelativeLayout layout = findViewById(R.id.content);
        TextView text = findViewById(R.id.textView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        text.setTextColor(ContextCompat.getColor(this, R.color.colorTextLarge));
    }

    /**
     * Called before setContentView, so the layout inflates with the chosen style.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final because the delayed Runnable reads it.
        final ThemePreferences pref = new ThemePreferences(this);
        theme = pref.getTheme();
        applyThemeStyle();
        setContentView(R.layout.splash_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageResource(R.mipmap.ic_launcher);
        applyThemeBackground();

        //if the privacy policy has not been accepted yet, show privacy policy screen
        //otherwise, launch main activity
        Handler handler = new Handler();
        // A Handler created this way posts to the current thread's looper, here the main thread.
        // finish() removes the splash from the back stack, so returning from the next screen does
        // not show it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pref.isPrivacyPolicyAccepted()) {
                    startActivity(new Intent(SplashScreen.this, AcceptPrivacyPolicy.class));
                }
                else startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();
            }
        }, 250);
    }
}
