// Stand-in for Chromium's org.chromium.chrome.browser.util.FeatureUtilities (Chromium is the browser
// host this app is built on and is not in the tree): Chrome Home (the bottom toolbar) is off.
package org.chromium.chrome.browser.util;

public class FeatureUtilities {
    private FeatureUtilities() {}

    public static boolean isChromeHomeEnabled() {
        return false;
    }
}
