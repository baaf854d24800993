// Stand-in for Chromium's org.chromium.chrome.browser.ChromeVersionInfo (Chromium is the browser host
// this app is built on and is not in the tree).
package org.chromium.chrome.browser;

import android.content.Context;

import org.chromium.base.ContextUtils;

public class ChromeVersionInfo {
    private ChromeVersionInfo() {}

    /** The application's label. */
    public static String getProductName() {
        Context context = ContextUtils.getApplicationContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
