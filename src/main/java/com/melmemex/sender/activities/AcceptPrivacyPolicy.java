/*
 * Applies the saved theme, shows the policy layout and waits for the accept button. A tap stores
 * the acceptance, opens MainActivity and finishes this screen so that back does not return to it.
 */
package com.melmemex.sender.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melmemex.sender.R;

import app.utils.ThemePreferences;

/**
 * Shown by SplashScreen until the privacy policy is accepted.
 */
public class AcceptPrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ThemePreferences preferences = new ThemePreferences(this);
        // The theme has to be set before setContentView for the inflated views to take its style.
        setTheme(preferences.getThemeStyle());
        setContentView(R.layout.accept_privacy_policy);
        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored first; apply() updates the in-memory preferences at once, so later reads
                // see the acceptance.
                preferences.acceptPrivacyPolicy();
                startActivity(new Intent(AcceptPrivacyPolicy.this, MainActivity.class));
                finish();
            }
        });
    }
}
