// Stand-in for Chromium's org.chromium.chrome.browser.findinpage.FindToolbarManager (Chromium is the
// browser host this app is built on and is not in the tree). Pages are not rendered here, so there
// is no text to find: the find bar opens the omnibox for typing instead.
package org.chromium.chrome.browser.findinpage;

import org.chromium.chrome.browser.toolbar.ToolbarManager;

public class FindToolbarManager {
    private final ToolbarManager mToolbarManager;

    public FindToolbarManager(ToolbarManager toolbarManager) {
        mToolbarManager = toolbarManager;
    }

    public void showToolbar() {
        mToolbarManager.setUrlBarFocus(true);
    }
}
