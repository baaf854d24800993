// Stand-in for Chromium's org.chromium.chrome.browser.compositor.layouts.LayoutManagerChrome
// (Chromium is the browser host this app is built on and is not in the tree): whether the tab
// switcher shows, and its observers. Showing and hiding have no animation: each tells "started"
// then "finished" at once.
package org.chromium.chrome.browser.compositor.layouts;

import org.chromium.base.ObserverList;

public class LayoutManagerChrome implements OverviewModeBehavior {
    private final ObserverList<OverviewModeObserver> mObservers = new ObserverList<>();
    private boolean mOverviewVisible;

    @Override
    public boolean overviewVisible() {
        return mOverviewVisible;
    }

    @Override
    public void addOverviewModeObserver(OverviewModeObserver observer) {
        mObservers.addObserver(observer);
    }

    public void showOverview() {
        if (mOverviewVisible) return;
        mOverviewVisible = true;
        for (OverviewModeObserver o : mObservers) o.onOverviewModeStartedShowing(true);
        for (OverviewModeObserver o : mObservers) o.onOverviewModeFinishedShowing();
    }

    public void hideOverview() {
        if (!mOverviewVisible) return;
        mOverviewVisible = false;
        for (OverviewModeObserver o : mObservers) o.onOverviewModeStartedHiding(true, false);
        for (OverviewModeObserver o : mObservers) o.onOverviewModeFinishedHiding();
    }
}
