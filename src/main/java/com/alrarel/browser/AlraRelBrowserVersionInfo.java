/*
 * Builds the display version from Chromium's product name and the build's display string, for
 * example the name followed by "0.13 (1214)".
 */
package com.alrarel.browser;

import org.chromium.chrome.browser.ChromeVersionInfo;

public class AlraRelBrowserVersionInfo {
    public static String getFullProductVersion() {
        return getProductName() + " " + getProductVersion();
    }

    public static String getProductVersion() {
        return BuildConfig.VERSION_DISPLAY_STRING;
    }

    public static String getProductName() {
        return ChromeVersionInfo.getProductName();
    }
}
