// Stand-in for Chromium's org.chromium.chrome.browser.bookmarks.BookmarkBridge (Chromium is the
// browser host this app is built on and is not in the tree): observers of the bookmarks.
package org.chromium.chrome.browser.bookmarks;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ObserverList;
import org.chromium.chrome.browser.profiles.Profile;

public class BookmarkBridge {
    /** Told when the bookmarks change. */
    public abstract static class BookmarkModelObserver {
        public abstract void bookmarkModelChanged();
    }

    private static final ObserverList<BookmarkModelObserver> sObservers = new ObserverList<>();

    private final List<BookmarkModelObserver> mObservers = new ArrayList<>();

    public BookmarkBridge(Profile profile) {}

    public void addObserver(BookmarkModelObserver observer) {
        sObservers.addObserver(observer);
        mObservers.add(observer);
    }

    /** Removes the observers this bridge added. */
    public void destroy() {
        for (BookmarkModelObserver observer : mObservers) sObservers.removeObserver(observer);
        mObservers.clear();
    }

    static void notifyBookmarkModelChanged() {
        for (BookmarkModelObserver observer : sObservers) observer.bookmarkModelChanged();
    }
}
