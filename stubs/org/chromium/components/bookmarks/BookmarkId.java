// Stand-in for Chromium's org.chromium.components.bookmarks.BookmarkId (Chromium is the browser host
// this app is built on and is not in the tree): a bookmark's id and type.
package org.chromium.components.bookmarks;

public class BookmarkId {
    private final long mId;
    private final int mType;

    public BookmarkId(long id, int type) {
        mId = id;
        mType = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookmarkId && ((BookmarkId) o).mId == mId && ((BookmarkId) o).mType == mType;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mId).hashCode() * 31 + mType;
    }
}
