package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmemex.sender.R;

/**
 * Keeps the chosen theme (the light, dark or system_dependent string) and whether the privacy
 * policy has been accepted.
 */
public class ThemePreferences {

    private static final String THEME = "theme";
    private static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";

    private final Context context;
    private final SharedPreferences preferences;

    public ThemePreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getTheme() {
        return preferences.getString(THEME, context.getString(R.string.system_dependent));
    }

    public void setTheme(String theme) {
        preferences.edit().putString(THEME, theme).apply();
    }

    /**
     * The style of the saved theme, as SaveApp and SplashScreen pick it.
     */
    public int getThemeStyle() {
        String theme = getTheme();
        if (theme.equals(context.getString(R.string.light))) {
            return R.style.AppTheme_NoActionBar;
        }
        if (theme.equals(context.getString(R.string.dark))) {
            return R.style.AppThemeDark_NoActionBar;
        }
        return R.style.AppThemeSystemDependent_NoActionBar;
    }

    public boolean isPrivacyPolicyAccepted() {
        return preferences.getBoolean(PRIVACY_POLICY_ACCEPTED, false);
    }

    public void acceptPrivacyPolicy() {
        preferences.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, true).apply();
    }
}
