// Stand-in for Chromium's org.chromium.content_public.browser.NavigationController (Chromium is the
// browser host this app is built on and is not in the tree): a tab's history of loaded URLs, with
// the extra data the app stores on entries.
package org.chromium.content_public.browser;

import java.util.ArrayList;
import java.util.List;

public class NavigationController {
    private final List<NavigationEntry> mEntries = new ArrayList<>();
    private int mIndex = -1;

    /** Commits a new entry after the current one, dropping the forward history. */
    public void commit(String url) {
        while (mEntries.size() > mIndex + 1) mEntries.remove(mEntries.size() - 1);
        mEntries.add(new NavigationEntry(url));
        mIndex = mEntries.size() - 1;
    }

    public boolean canGoBack() {
        return mIndex > 0;
    }

    public boolean canGoForward() {
        return mIndex < mEntries.size() - 1;
    }

    /** Moves back one entry (if any) and returns the current entry. */
    public NavigationEntry goBack() {
        if (canGoBack()) mIndex--;
        return getEntryAtIndex(mIndex);
    }

    public NavigationEntry goForward() {
        if (canGoForward()) mIndex++;
        return getEntryAtIndex(mIndex);
    }

    /** -1 before anything was committed. */
    public int getLastCommittedEntryIndex() {
        return mIndex;
    }

    public NavigationEntry getEntryAtIndex(int index) {
        return index >= 0 && index < mEntries.size() ? mEntries.get(index) : null;
    }

    public String getEntryExtraData(int index, String key) {
        NavigationEntry entry = getEntryAtIndex(index);
        return entry == null ? null : entry.mExtraData.get(key);
    }

    public void setEntryExtraData(int index, String key, String value) {
        NavigationEntry entry = getEntryAtIndex(index);
        if (entry != null) entry.mExtraData.put(key, value);
    }
}
