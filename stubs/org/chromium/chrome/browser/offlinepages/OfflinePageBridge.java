// Stand-in for Chromium's org.chromium.chrome.browser.offlinepages.OfflinePageBridge (Chromium is the
// browser host this app is built on and is not in the tree): the profile's offline pages, which the
// app only passes along.
package org.chromium.chrome.browser.offlinepages;

import org.chromium.chrome.browser.profiles.Profile;

public class OfflinePageBridge {
    private static final OfflinePageBridge sBridge = new OfflinePageBridge();

    public static OfflinePageBridge getForProfile(Profile profile) {
        return sBridge;
    }
}
