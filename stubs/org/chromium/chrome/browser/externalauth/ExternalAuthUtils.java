// Stand-in for Chromium's org.chromium.chrome.browser.externalauth.ExternalAuthUtils (Chromium is the
// browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.externalauth;

import android.content.pm.PackageManager;

import org.chromium.base.ContextUtils;

public class ExternalAuthUtils {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final ExternalAuthUtils sInstance = new ExternalAuthUtils();

    public static ExternalAuthUtils getInstance() {
        return sInstance;
    }

    /** Whether the Play services app is installed; the handler is not used (nothing to tell). */
    public boolean canUseGooglePlayServices(UserRecoverableErrorHandler errorHandler) {
        try {
            ContextUtils.getApplicationContext().getPackageManager()
                    .getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
