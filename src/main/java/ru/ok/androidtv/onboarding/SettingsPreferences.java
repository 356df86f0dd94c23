/*
 * Wraps the private "settings" SharedPreferences file with boolean getters and setters for flags
 * such as sound autoplay and privacy-policy acceptance. The shared instance comes from the
 * application object. The language code is read from the system configuration rather than from
 * this file.
 */
package ru.ok.androidtv.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import ru.ok.androidtv.TVApplication;

public class SettingsPreferences {

    private SharedPreferences preferences;

    public SettingsPreferences(Context context) {
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SettingsPreferences getInstance(Context context) {
        // The application context must be a TVApplication, or the cast throws.
        return ((TVApplication) context.getApplicationContext()).getOnboarding();
    }

    public static String getLanguageCode(Context context) {
        // Resources.getSystem() reflects the device configuration, not any locale set on this
        // app's own resources.
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale = resolveLocale(configuration);
        return locale.getLanguage();
    }

    private static Locale resolveLocale(Configuration config) {
        // From API 24 the first entry of the locale list is used; older versions use the single
        // locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    public boolean isSoundAutoplayEnabled(boolean defaultValue) {
        return getBoolean("sound_autoplay", defaultValue);
    }

    Boolean getBooleanOrNull(String key) {
        // contains separates an unset key from a stored false. When the key exists, the false
        // default is never returned.
        return preferences.contains(key) ? getBoolean(key, false) : null;
    }

    Boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean isPrivacyPolicyAccepted() {
        return getBoolean("privacy_policy", false);
    }

    void putBoolean(String key, Boolean value) {
        preferences.edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * Mark privacy policy as accepted
     */
    public void acceptPrivacyPolicy() {
        putBoolean("privacy_policy", Boolean.TRUE);
    }

}
