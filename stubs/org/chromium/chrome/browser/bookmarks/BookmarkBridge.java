// Stand-in for Chromium's org.chromium.chrome.browser.bookmarks.BookmarkBridge (Chromium is the
// browser host this app is built on and is not in the tree): observers of the bookmarks.
package org.chromium.chrome.browser.bookmarks;

import org.chromium.base.ObserverList;
import org.chromium.chrome.browser.profiles.Profile;

public class BookmarkBridge {
    /** Told when the bookmarks change. */
    public abstract static class BookmarkModelObserver {
        public abstract void bookmarkModelChanged();
    }

    private static final ObserverList<BookmarkModelObserver> sObservers = new ObserverList<>();

    public BookmarkBridge(Profile profile) {}

    public void addObserver(BookmarkModelObserver observer) {
        sObservers.addObserver(observer);
    }

    static void notifyBookmarkModelChanged() {
        for (BookmarkModelObserver observer : sObservers) observer.bookmarkModelChanged();
    }
}
