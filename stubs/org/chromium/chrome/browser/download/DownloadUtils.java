// Stand-in for Chromium's org.chromium.chrome.browser.download.DownloadUtils (Chromium is the browser
// host this app is built on and is not in the tree).
package org.chromium.chrome.browser.download;

import android.app.Activity;
import android.webkit.URLUtil;

import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

public class DownloadUtils {
    private DownloadUtils() {}

    /** Only web pages (http or https, not the app's own pages) can be saved, and not incognito. */
    public static boolean isAllowedToDownloadPage(Tab tab) {
        return tab != null && !tab.isNativePage() && !tab.isIncognito()
                && URLUtil.isNetworkUrl(tab.getUrl());
    }

    /** Opens the downloads page in the tab. */
    public static void showDownloadManager(Activity activity, Tab tab) {
        if (tab != null) tab.loadUrl(new LoadUrlParams(UrlConstants.DOWNLOADS_URL, PageTransition.LINK));
    }
}
