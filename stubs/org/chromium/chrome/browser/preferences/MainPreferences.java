// Stand-in for Chromium's org.chromium.chrome.browser.preferences.MainPreferences (Chromium is the
// browser host this app is built on and is not in the tree): the main settings. Its default-browser
// switch shows whether this app is the default browser, with the app's summary; turning it on
// opens the system's default-apps settings (as does opening the settings with the
// "forward_to_app_chooser" extra), turning it off shows the app's dialog for that. The
// search bar switch turns the app's search bar notification on or off. The other entries open the
// app's settings fragments.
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
import org.chromium.chrome.browser.HostCalls;

public class MainPreferences extends PreferenceFragment {
    public static final String PREF_DEFAULT_BROWSER = "default_browser";
    public static final String PREF_SEARCH_BAR_NOTIFICATION = "search_bar_notification";
    public static final String EXTRA_FORWARD_TO_APP_CHOOSER = "forward_to_app_chooser";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.chromium_main_preferences);
        findPreference(PREF_DEFAULT_BROWSER).setOnPreferenceChangeListener((preference, value) -> {
            if ((Boolean) value) {
                startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            } else {
                HostCalls.showUnsetDefaultBrowserDialog(getActivity(), this);
            }
            // The switch follows the real state, set again on resume.
            return false;
        });
        ChromeSwitchPreference searchBar =
                (ChromeSwitchPreference) findPreference(PREF_SEARCH_BAR_NOTIFICATION);
        searchBar.setChecked(HostCalls.isSearchBarNotificationEnabled());
        searchBar.setOnPreferenceChangeListener((preference, value) -> {
            HostCalls.setSearchBarNotificationEnabled((Boolean) value);
            return true;
        });
        Intent intent = getActivity().getIntent();
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_FORWARD_TO_APP_CHOOSER, false)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        }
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
        ChromeSwitchPreference defaultBrowser =
                (ChromeSwitchPreference) findPreference(PREF_DEFAULT_BROWSER);
        defaultBrowser.setChecked(isDefault);
        defaultBrowser.setSummary(HostCalls.getDefaultBrowserSummary(getResources(), getActivity()));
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
