// Stand-in for the native side of Chromium's ad blocker (Chromium is the browser host this app is
// built on and is not in the tree; the app's AdBlockManager reached it through JNI). Nothing renders
// pages here, so there is nothing to block: it keeps whether blocking is on.
package org.chromium.chrome.browser.adblock;

public class AdblockController {
    private static volatile boolean sEnabled;

    private AdblockController() {}

    public static boolean isAdblockEnabled() {
        return sEnabled;
    }

    public static void setAdblockEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
