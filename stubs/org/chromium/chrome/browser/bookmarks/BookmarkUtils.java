// Stand-in for Chromium's org.chromium.chrome.browser.bookmarks.BookmarkUtils (Chromium is the browser
// host this app is built on and is not in the tree).
package org.chromium.chrome.browser.bookmarks;

import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

public class BookmarkUtils {
    private BookmarkUtils() {}

    /** Opens the bookmarks page in the activity's tab. */
    public static void showBookmarkManager(ChromeActivity activity) {
        Tab tab = activity.getActivityTab();
        if (tab != null) tab.loadUrl(new LoadUrlParams(UrlConstants.BOOKMARKS_URL, PageTransition.LINK));
    }
}
