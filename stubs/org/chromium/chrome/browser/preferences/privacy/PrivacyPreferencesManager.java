// Stand-in for Chromium's PrivacyPreferencesManager (Chromium is the browser host this app is built
// on and is not in the tree): whether crash reports may be sent, kept in the app's preferences.
package org.chromium.chrome.browser.preferences.privacy;

import org.chromium.base.ContextUtils;

public class PrivacyPreferencesManager {
    private static final String PREF_CRASH_REPORTING = "usage_and_crash_reporting";
    private static final PrivacyPreferencesManager sInstance = new PrivacyPreferencesManager();

    public static PrivacyPreferencesManager getInstance() {
        return sInstance;
    }

    public void setUsageAndCrashReporting(boolean enabled) {
        ContextUtils.getAppSharedPreferences().edit().putBoolean(PREF_CRASH_REPORTING, enabled).apply();
    }
}
