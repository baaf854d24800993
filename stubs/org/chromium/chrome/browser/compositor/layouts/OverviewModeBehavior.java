// Stand-in for Chromium's org.chromium.chrome.browser.compositor.layouts.OverviewModeBehavior
// (Chromium is the browser host this app is built on and is not in the tree): the tab switcher
// ("overview mode").
package org.chromium.chrome.browser.compositor.layouts;

public interface OverviewModeBehavior {
    /** Told as the tab switcher shows and hides. */
    interface OverviewModeObserver {
        void onOverviewModeStartedShowing(boolean showToolbar);
        void onOverviewModeFinishedShowing();
        void onOverviewModeStartedHiding(boolean showToolbar, boolean delayAnimation);
        void onOverviewModeFinishedHiding();
    }

    boolean overviewVisible();

    void addOverviewModeObserver(OverviewModeObserver observer);
}
