// Stand-in for Chromium's org.chromium.chrome.browser.ntp.NewTabPageUma (Chromium is the browser host
// this app is built on and is not in the tree). There is no metrics service here: nothing is
// recorded.
package org.chromium.chrome.browser.ntp;

import org.chromium.chrome.browser.ChromeActivity;

public class NewTabPageUma {
    private NewTabPageUma() {}

    public static void recordLoadType(ChromeActivity activity) {}

    public static void recordNTPImpression(int type) {}

    public static void recordSearchAvailableLoadTime(ChromeActivity activity) {}
}
