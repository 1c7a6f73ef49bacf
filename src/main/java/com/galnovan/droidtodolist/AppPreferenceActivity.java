/*
 * Shows the preference screen from its XML resource and listens for preference changes only while
 * the screen is resumed. The activity result starts as cancelled. Each change to the theme key
 * replaces it with an OK result that carries the chosen theme as an int in EXTRA_THEME_VALUE, so
 * the caller gets the last theme picked.
 */
package com.galnovan.droidtodolist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galnovan.droidtodolist.util.SystemSettings;

/**
 * Preference screen. A theme change is reported back to the caller as the activity result.
 * 
 */
public class AppPreferenceActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    public static final String EXTRA_THEME_VALUE = "EXTRA_THEME_VALUE";

    private static final int API_CONNECTION_DELAY = 5000;

    private static final int RESOLVE_CONNECTION_REQUEST_CODE = 1;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Leaving without touching the theme therefore reports RESULT_CANCELED and no extra.
        setResult(RESULT_CANCELED);

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        if (key.equals(SystemSettings.PREF_KEY_THEME)) {
            // The list preference stores its value as a string, so it is parsed to an int, falling
            // back to "0" when the key has no value.
            final int themeChosen = Integer.parseInt(sharedPreferences.getString(key, "0"));
            final Intent intent = new Intent();

            intent.putExtra(EXTRA_THEME_VALUE, themeChosen);
            setResult(RESULT_OK, intent);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so no change callbacks arrive while the screen is
        // paused.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

    }
}
