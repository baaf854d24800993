// Stand-in for Chromium's org.chromium.chrome.browser.tabmodel.TabModelSelectorObserver (Chromium is
// the browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.tabmodel;

import org.chromium.chrome.browser.tab.Tab;

public interface TabModelSelectorObserver {
    void onChange();
    void onNewTabCreated(Tab tab);
    void onTabModelSelected(TabModel newModel, TabModel oldModel);
    void onTabStateInitialized();
}
