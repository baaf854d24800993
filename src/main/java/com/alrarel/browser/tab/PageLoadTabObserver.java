/*
 * Watches tab lifecycle and navigation events and records each one as a browsing event, with a
 * numeric event code, the tab's URL and its incognito state. When a page finishes loading, it
 * records the page load and data usage unless the ad controller says to skip rewarding it. On a
 * new-tab-page URL it also triggers the activity's tutorial and streak modal handling.
 */
package com.alrarel.browser.tab;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.managers.DataUsageManager;
import com.alrarel.browser.managers.PageloadManager;
import com.alrarel.browser.managers.profiling.BrowsingEventsManager;
import com.alrarel.browser.managers.profiling.UrlChangeEventsManager;

import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.tab.EmptyTabObserver;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;

public class PageLoadTabObserver extends EmptyTabObserver {

    private String getTabUrl(Tab tab) {
        // Returns the literal "null tab" in place of a URL when no tab is given.
        return tab != null ? tab.getUrl() : "null tab";
    }

    @Override
    public void onContentChanged(Tab tab) {
        if (tab != null) {
            // Registers this observer on the tab again after its content changes; removing it
            // first prevents a second registration.
            tab.removeObserver(this);
            tab.addObserver(this);
        }
    }

    @Override
    public void onPageLoadStarted(Tab tab, String url) {
        // Event codes are distinct bit values: 1 load URL, 2 load started, 4 load finished, 8
        // hidden and 16 shown.
        BrowsingEventsManager.getInstance().addEvent(
                2, url, tab.isIncognito());
    }

    @Override
    public void onPageLoadFinished(Tab tab) {
        // A skipped page load records neither the page load nor data usage and shows the
        // not-recorded message instead, but the finish event is logged in both cases.
        if (!AdController.getInstance().shouldSkipRewardingPageLoad()) {
            PageloadManager.recordPageload(tab.getUrl());
            DataUsageManager.update();
        } else {
            AdController.getInstance().checkAndShowNotRecordedMessage();
        }
        BrowsingEventsManager.getInstance().addEvent(
                4, getTabUrl(tab), tab.isIncognito());

        // The cast is unchecked, so the tab must belong to an AlraRelBrowserActivity.
        AlraRelBrowserActivity activity = (AlraRelBrowserActivity) tab.getActivity();

        if (NewTabPage.isNTPUrl(tab.getUrl())) {
            activity.handleTutorial();
            activity.handleStreakModal();
        }
    }

    @Override
    public void onLoadUrl(Tab tab, LoadUrlParams params, int loadType) {
        BrowsingEventsManager.getInstance().addEvent(
                1, params.getUrl(), tab.isIncognito());
    }

    @Override
    public void onShown(Tab tab) {
        BrowsingEventsManager.getInstance().addEvent(
                16, getTabUrl(tab), tab.isIncognito());
    }

    @Override
    public void onHidden(Tab tab) {
        BrowsingEventsManager.getInstance().addEvent(
                8, getTabUrl(tab), tab.isIncognito());
    }

    @Override
    public void onUrlUpdated(Tab tab) {
        // URL updates go to a separate events manager and carry no event code.
        UrlChangeEventsManager.getInstance().addEvent(
                getTabUrl(tab), tab.isIncognito());
    }
}
