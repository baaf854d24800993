package com.alrarel.browser.helpers;

import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.tab.Tab;

public class NavigationHelper {
    /**
     * Exact string match only. A null or differently formatted URL returns false.
     */
    public static boolean isOnHomeScreen(String url) {
        return "chrome-native://newtab/".equals(url) || "about://blank".equals(url);
    }

    /**
     * Returns false when the activity or its current tab is null.
     */
    public static boolean isOnHomeScreen(ChromeActivity activity) {
        boolean isOnHomeScreen = false;
        if (activity != null) {
            Tab activityTab = activity.getActivityTab();
            if (activityTab != null) {
                isOnHomeScreen = isOnHomeScreen(activityTab.getUrl());
            }
        }
        return isOnHomeScreen;
    }
}
