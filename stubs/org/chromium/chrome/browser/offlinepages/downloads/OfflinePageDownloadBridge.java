// Stand-in for Chromium's OfflinePageDownloadBridge (Chromium is the browser host this app is built
// on and is not in the tree). Nothing renders pages here, so a page is saved as a download of its
// URL.
package org.chromium.chrome.browser.offlinepages.downloads;

import org.chromium.chrome.browser.download.DownloadManagerService;
import org.chromium.chrome.browser.offlinepages.OfflinePageOrigin;
import org.chromium.chrome.browser.tab.Tab;

public class OfflinePageDownloadBridge {
    private OfflinePageDownloadBridge() {}

    public static void startDownload(Tab tab, OfflinePageOrigin origin) {
        DownloadManagerService.getDownloadManagerService().startDownload(tab.getUrl(), tab.getTitle());
    }
}
