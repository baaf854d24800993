// Stand-in for Chromium's org.chromium.chrome.browser.preferences.PrefServiceBridge (Chromium is the
// browser host this app is built on and is not in the tree): the version strings for the About page.
package org.chromium.chrome.browser.preferences;

import android.os.Build;

public class PrefServiceBridge {
    private static final PrefServiceBridge sInstance = new PrefServiceBridge();

    /** The versions shown on the About page. */
    public static class AboutVersionStrings {
        private final String mOSVersion;

        AboutVersionStrings(String osVersion) {
            mOSVersion = osVersion;
        }

        public String getOSVersion() {
            return mOSVersion;
        }
    }

    public static PrefServiceBridge getInstance() {
        return sInstance;
    }

    public AboutVersionStrings getAboutVersionStrings() {
        return new AboutVersionStrings("Android " + Build.VERSION.RELEASE);
    }
}
