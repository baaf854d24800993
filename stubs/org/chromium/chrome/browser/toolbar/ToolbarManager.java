// Stand-in for Chromium's org.chromium.chrome.browser.toolbar.ToolbarManager (Chromium is the browser
// host this app is built on and is not in the tree): the activity's toolbar and its omnibox.
package org.chromium.chrome.browser.toolbar;

import org.chromium.chrome.browser.omnibox.LocationBarLayout;

public class ToolbarManager {
    private final ToolbarLayout mToolbarLayout;
    private final LocationBarLayout mLocationBar;

    public ToolbarManager(ToolbarLayout toolbarLayout, LocationBarLayout locationBar) {
        mToolbarLayout = toolbarLayout;
        mLocationBar = locationBar;
    }

    public Toolbar getToolbar() {
        return mToolbarLayout;
    }

    public ToolbarLayout getToolbarLayout() {
        return mToolbarLayout;
    }

    public int getPrimaryColor() {
        return mToolbarLayout.getPrimaryColor();
    }

    public void setUrlBarFocus(boolean focus) {
        mLocationBar.setUrlBarFocus(focus);
    }

    public LocationBarLayout getLocationBar() {
        return mLocationBar;
    }
}
