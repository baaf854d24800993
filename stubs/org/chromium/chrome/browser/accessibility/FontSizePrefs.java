// Stand-in for Chromium's org.chromium.chrome.browser.accessibility.FontSizePrefs (Chromium is the
// browser host this app is built on and is not in the tree): the "force enable zoom" setting, kept
// in the app's preferences.
package org.chromium.chrome.browser.accessibility;

import android.content.Context;

import org.chromium.base.ContextUtils;

public class FontSizePrefs {
    private static final String PREF_FORCE_ENABLE_ZOOM = "force_enable_zoom";
    private static FontSizePrefs sFontSizePrefs;

    public static FontSizePrefs getInstance(Context context) {
        if (sFontSizePrefs == null) sFontSizePrefs = new FontSizePrefs();
        return sFontSizePrefs;
    }

    public boolean getForceEnableZoom() {
        return ContextUtils.getAppSharedPreferences().getBoolean(PREF_FORCE_ENABLE_ZOOM, false);
    }

    public void setForceEnableZoomFromUser(boolean enabled) {
        ContextUtils.getAppSharedPreferences().edit()
                .putBoolean(PREF_FORCE_ENABLE_ZOOM, enabled).apply();
    }
}
