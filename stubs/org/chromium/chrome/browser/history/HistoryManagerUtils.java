// Stand-in for Chromium's org.chromium.chrome.browser.history.HistoryManagerUtils (Chromium is the
// browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.history;

import android.app.Activity;

import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

public class HistoryManagerUtils {
    private HistoryManagerUtils() {}

    /** Opens the history page in the tab. */
    public static void showHistoryManager(Activity activity, Tab tab) {
        if (tab != null) tab.loadUrl(new LoadUrlParams(UrlConstants.HISTORY_URL, PageTransition.LINK));
    }
}
