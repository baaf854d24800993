// Stand-in for Chromium's org.chromium.chrome.browser.tabmodel.TabModel (Chromium is the browser host
// this app is built on and is not in the tree): the ordered tabs of one kind (regular or incognito)
// and which one is selected.
package org.chromium.chrome.browser.tabmodel;

import org.chromium.base.ObserverList;
import org.chromium.chrome.browser.tab.Tab;

import java.util.ArrayList;
import java.util.List;

public class TabModel {
    /** Why a tab was opened. */
    public enum TabLaunchType { FROM_LINK, FROM_CHROME_UI, FROM_EXTERNAL_APP }

    /** Why a tab was selected. */
    public enum TabSelectionType { FROM_CLOSE, FROM_USER, FROM_NEW }

    private final boolean mIncognito;
    private final List<Tab> mTabs = new ArrayList<>();
    private final ObserverList<TabModelObserver> mObservers = new ObserverList<>();
    private int mIndex = -1;

    TabModel(boolean incognito) {
        mIncognito = incognito;
    }

    public boolean isIncognito() {
        return mIncognito;
    }

    public int getCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    /** The selected tab's index, or -1 when there are no tabs. */
    public int index() {
        return mIndex;
    }

    public void addObserver(TabModelObserver observer) {
        mObservers.addObserver(observer);
    }

    public void removeObserver(TabModelObserver observer) {
        mObservers.removeObserver(observer);
    }

    /** Adds the tab after the selected one and selects it. */
    void addTab(Tab tab, TabLaunchType type) {
        for (TabModelObserver o : mObservers) o.willAddTab(tab, type);
        int index = mIndex + 1;
        mTabs.add(index, tab);
        for (TabModelObserver o : mObservers) o.didAddTab(tab, type);
        setIndex(index, TabSelectionType.FROM_NEW);
    }

    /** Selects the tab at the index, hiding the one selected before. */
    public void setIndex(int index, TabSelectionType type) {
        Tab previous = getTabAt(mIndex);
        Tab tab = getTabAt(index);
        if (tab == null) return;
        mIndex = index;
        if (previous != null && previous != tab) previous.hide();
        tab.show();
        for (TabModelObserver o : mObservers) {
            o.didSelectTab(tab, type, previous == null ? Tab.INVALID_TAB_ID : previous.getId());
        }
    }

    /** Closes the tab; when it was selected, the one before it (or else after it) is selected. */
    boolean closeTab(Tab tab) {
        int index = mTabs.indexOf(tab);
        if (index < 0) return false;
        for (TabModelObserver o : mObservers) o.willCloseTab(tab, false);
        boolean wasSelected = index == mIndex;
        if (wasSelected) tab.hide();
        mTabs.remove(index);
        if (wasSelected) {
            mIndex = mTabs.isEmpty() ? -1 : Math.max(0, index - 1);
        } else if (index < mIndex) {
            mIndex--;
        }
        for (TabModelObserver o : mObservers) o.didCloseTab(tab.getId(), mIncognito);
        tab.destroy();
        if (wasSelected && mIndex >= 0) setIndex(mIndex, TabSelectionType.FROM_CLOSE);
        return true;
    }
}
