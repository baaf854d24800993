// Stand-in for Chromium's org.chromium.chrome.browser.util.IntentUtils (Chromium is the browser host
// this app is built on and is not in the tree): extras read without throwing on a bad intent.
package org.chromium.chrome.browser.util;

import android.content.Intent;

public class IntentUtils {
    private IntentUtils() {}

    public static boolean safeGetBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    public static String safeGetStringExtra(Intent intent, String name) {
        try {
            return intent.getStringExtra(name);
        } catch (Throwable t) {
            return null;
        }
    }
}
