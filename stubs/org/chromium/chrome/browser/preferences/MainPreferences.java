// Stand-in for Chromium's org.chromium.chrome.browser.preferences.MainPreferences (Chromium is the
// browser host this app is built on and is not in the tree): the main settings. Its default-browser
// switch shows whether this app is the default browser, and opens the system's default-apps
// settings to change it; the other entries open the app's settings fragments.
package org.chromium.chrome.browser.preferences;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import org.chromium.chrome.R;

public class MainPreferences extends PreferenceFragment {
    public static final String PREF_DEFAULT_BROWSER = "default_browser";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.chromium_main_preferences);
        findPreference(PREF_DEFAULT_BROWSER).setOnPreferenceChangeListener((preference, value) -> {
            startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDefaultBrowserSwitch();
    }

    /** Sets the default-browser switch to whether this app is the default browser now. */
    public void setDefaultBrowserSwitch() {
        ResolveInfo info = getActivity().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean isDefault = info != null && info.activityInfo != null
                && getActivity().getPackageName().equals(info.activityInfo.packageName);
        ((ChromeSwitchPreference) findPreference(PREF_DEFAULT_BROWSER)).setChecked(isDefault);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (preference.getFragment() != null) {
            PreferencesLauncher.launchSettingsPage(getActivity(), preference.getFragment());
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }
}
