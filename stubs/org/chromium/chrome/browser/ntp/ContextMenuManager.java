// Stand-in for Chromium's org.chromium.chrome.browser.ntp.ContextMenuManager (Chromium is the browser
// host this app is built on and is not in the tree): the new tab page's context menus. It turns
// touch back on for the page when the window's context menu closes.
package org.chromium.chrome.browser.ntp;

import org.chromium.chrome.browser.suggestions.SuggestionsNavigationDelegate;
import org.chromium.ui.base.WindowAndroid;

public class ContextMenuManager implements WindowAndroid.OnCloseContextMenuListener {
    /** Turns touch on the page on or off while a menu shows. */
    public interface TouchEnabledDelegate {
        void setTouchEnabled(boolean enabled);
    }

    private final SuggestionsNavigationDelegate mNavigationDelegate;
    private final TouchEnabledDelegate mTouchEnabledDelegate;
    private final Runnable mCloseContextMenuCallback;

    public ContextMenuManager(SuggestionsNavigationDelegate navigationDelegate,
            TouchEnabledDelegate touchEnabledDelegate, Runnable closeContextMenuCallback) {
        mNavigationDelegate = navigationDelegate;
        mTouchEnabledDelegate = touchEnabledDelegate;
        mCloseContextMenuCallback = closeContextMenuCallback;
    }

    public void closeContextMenu() {
        mCloseContextMenuCallback.run();
    }

    @Override
    public void onContextMenuClosed() {
        mTouchEnabledDelegate.setTouchEnabled(true);
    }
}
