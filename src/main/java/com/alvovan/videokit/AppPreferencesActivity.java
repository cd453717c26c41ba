/*
 * Shows the app settings from R.xml.preferences in a PreferenceFragment that replaces the
 * activity's content view, so no layout is inflated. onCreate fetches the default
 * SharedPreferences into a field that onStart and onDestroy share. The media scanner listener from
 * MediaScannerHelper is registered on start and unregistered on destroy. Clicks on a few
 * action-style preference entries are handled by SettingsFragment itself instead of being stored
 * as settings.
 */
package com.alvovan.videokit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alvovan.R;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.util.help.HelpUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * Activity to show the Preferences screen of the app.
 * It shows settings defined in the .../res/xml/preferences.xml.
 */

public class AppPreferencesActivity extends AppCompatActivity {

    /**
     * Default SharedPreferences; it is set in onCreate, before onStart or onDestroy can use it.
     */
    private SharedPreferences preferences = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.AppPreferencesActivity");

        // call parent
        AppLog.info("AppPreferencesActivity.onCreate");
        super.onCreate(savedInstanceState);

        // setup action bar
        ActivityUtils.setupActionBar(this, R.string.SETTINGS);

        // get shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // frame layout to place preferences fragment into
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

    }

    @Override
    protected void onDestroy() {
        // The unregister call below only has an effect if MediaScannerHelper.getPreferenceListener
        // returns the same listener object that onStart registered, because SharedPreferences
        // matches listeners by object.
        if (AppConfig.DEBUG_LOGGING) { AppLog.verbose("AppPreferencesactivity onDestroy"); }
        // unregister media store preference listener
        preferences.unregisterOnSharedPreferenceChangeListener(
                MediaScannerHelper.getPreferenceListener(this));

        // delegate to base class too
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.AppPreferencesActivity");
        // The listener is registered in onStart and removed in onDestroy, so it stays attached
        // while the activity is stopped but not yet destroyed.
        if (AppConfig.DEBUG_LOGGING) { AppLog.verbose("AppPreferencesactivity onStart"); }
        // register media store preference listener
        preferences.registerOnSharedPreferenceChangeListener(
                MediaScannerHelper.getPreferenceListener(this));

        // on/off google analytics
        SharedPreferences.OnSharedPreferenceChangeListener analyticsPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                key.equals("pref.analytics");

                // switching analytics is disabled
                if (false) {
                    com.google.android.gms.analytics.a_2.a(getApplicationContext())
                            .b(sharedPreferences.getBoolean(key, false));
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(analyticsPreferenceListener);

        // delegate to base class too
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Up finishes the activity, and the item is still passed to the base class so that its
        // return value becomes the result.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                handled = super.onOptionsItemSelected(item);
                break;
            default:
                // delegate action to base class
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.AppPreferencesActivity");
        super.onResume();
    }
    
    /**
     * A preference fragment
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Builds the whole preference hierarchy from the XML resource when the fragment is
            // created.
            addPreferencesFromResource(R.xml.preferences);
        }
        
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Each recognised key opens its target and returns true, telling the framework the
            // click is consumed. Any other preference, including nested screens and ordinary
            // settings, goes to PreferenceFragment's default handling.
            boolean handled = false;
            // Keys are compared with equals on preference.getKey(), so each clicked preference
            // that reaches this method is expected to carry a key.
            if (preference.getKey().equals("pref.feedback")) {
                // feedback button clicked
                HelpUtils.sendFeedback(getActivity());
                handled = true;
            }
            else if (preference.getKey().equals("pref.localization")) {
                // translate button clicked
                HelpUtils.openLocalization(getActivity());
                handled = true;
            }
            else if (preference.getKey().equals("pref.privacy_policy")) {
                // privacy policy button clicked
                ActivityUtils.openPrivacyPolicy(getActivity());
                handled = true;
            }
            else if (preference.getKey().equals("pref.facebook")) {
                // The social entries open their pages through UiUtils, whereas feedback and
                // localization go through HelpUtils and the privacy policy goes through
                // ActivityUtils.
                UiUtils.openFacebookPage(getActivity());
                handled = true;
            }
            else if (preference.getKey().equals("pref.twitter")) {
                UiUtils.openTwitterPage(getActivity());
                handled = true;
            }
            else {
                handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            }
            return handled;
        }
    }
    
}
