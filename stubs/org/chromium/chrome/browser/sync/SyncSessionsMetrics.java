// Stand-in for Chromium's org.chromium.chrome.browser.sync.SyncSessionsMetrics (Chromium is the
// browser host this app is built on and is not in the tree). There is no sync or metrics here.
package org.chromium.chrome.browser.sync;

public class SyncSessionsMetrics {
    private SyncSessionsMetrics() {}

    public static void recordYoungestForeignTabAgeOnNTP() {}
}
