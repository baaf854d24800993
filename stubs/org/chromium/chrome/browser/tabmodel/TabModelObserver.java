// Stand-in for Chromium's org.chromium.chrome.browser.tabmodel.TabModelObserver (Chromium is the
// browser host this app is built on and is not in the tree). The stand-in TabModel sends the add,
// select and close events.
package org.chromium.chrome.browser.tabmodel;

import org.chromium.chrome.browser.tab.Tab;

import java.util.List;

public interface TabModelObserver {
    void didSelectTab(Tab tab, TabModel.TabSelectionType type, int lastId);
    void willCloseTab(Tab tab, boolean animate);
    void didCloseTab(int tabId, boolean incognito);
    void willAddTab(Tab tab, TabModel.TabLaunchType type);
    void didAddTab(Tab tab, TabModel.TabLaunchType type);
    void didMoveTab(Tab tab, int newIndex, int curIndex);
    void tabPendingClosure(Tab tab);
    void tabClosureUndone(Tab tab);
    void tabClosureCommitted(Tab tab);
    void allTabsPendingClosure(List<Tab> tabs);
    void allTabsClosureCommitted();
    void pendingTabAdd(boolean isPendingTabAdd);
    void tabRemoved(Tab tab);
}
