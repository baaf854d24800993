// Stand-in for Chromium's org.chromium.chrome.browser.bookmarks.BookmarkModel (Chromium is the
// browser host this app is built on and is not in the tree): the bookmarks, kept for the process.
// Each new bookmark tells the bridges' observers.
package org.chromium.chrome.browser.bookmarks;

import org.chromium.chrome.browser.tab.Tab;
import org.chromium.components.bookmarks.BookmarkId;

import java.util.LinkedHashMap;
import java.util.Map;

public class BookmarkModel {
    /** The bookmarks' type in BookmarkId. */
    public static final int BOOKMARK_TYPE_NORMAL = 0;

    private static final Map<BookmarkId, String> sBookmarks = new LinkedHashMap<>();
    private static long sNextId;

    /** Always loaded: nothing is read from disk. */
    public boolean isBookmarkModelLoaded() {
        return true;
    }

    public boolean doesBookmarkExist(BookmarkId id) {
        synchronized (sBookmarks) {
            return sBookmarks.containsKey(id);
        }
    }

    /** Bookmarks the tab's page (once) and sets the tab's bookmark id. */
    public void addBookmark(Tab tab) {
        synchronized (sBookmarks) {
            if (doesBookmarkExist(new BookmarkId(tab.getBookmarkId(), BOOKMARK_TYPE_NORMAL))) return;
            long id = sNextId++;
            sBookmarks.put(new BookmarkId(id, BOOKMARK_TYPE_NORMAL), tab.getUrl());
            tab.setBookmarkId(id);
        }
        BookmarkBridge.notifyBookmarkModelChanged();
    }
}
