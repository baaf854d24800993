// Stand-in for Chromium's org.chromium.chrome.browser.metrics.StartupMetrics (Chromium is the browser
// host this app is built on and is not in the tree). There is no metrics service here.
package org.chromium.chrome.browser.metrics;

public class StartupMetrics {
    private static final StartupMetrics sInstance = new StartupMetrics();

    public static StartupMetrics getInstance() {
        return sInstance;
    }

    public void recordOpenedNTP() {}
}
