/*
 * Base view holder for the points cards on the new tab page. It keeps the tab and browser activity
 * it is given. It gives subclasses one helper that marks the tab's new tab page content as changed
 * and then re-caches the tab thumbnail, so the overview shows the card's current state.
 */
package com.alrarel.browser.ntp.cards.account;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ntp.AlraRelNewTabPage;
import com.alrarel.browser.ntp.cards.AlraRelCardViewHolder;

import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public abstract class AlraRelPointsCardViewHolder extends AlraRelCardViewHolder {
    /**
     * Both fields may be null; the refresh helper checks them before any use.
     */
    protected Tab tab;
    protected AlraRelBrowserActivity activity;

    public AlraRelPointsCardViewHolder(int layout, SuggestionsRecyclerView recyclerView,
            UiConfig uiConfig, ContextMenuManager contextMenuManager, Tab tab,
            AlraRelBrowserActivity activity) {
        super(layout, recyclerView, uiConfig, contextMenuManager);
        this.tab = tab;
        this.activity = activity;
    }

    /**
     * Update cached tab image in Overview to refresh the Points Card
     */
    protected void updateTabCachedImageForOverview() {
        // Does nothing without a tab or activity, or when the tab is not showing an
        // AlraRelNewTabPage.
        if (this.tab != null && this.activity != null) {
            NativePage currentNativePage = tab.getNativePage();
            if (currentNativePage != null && currentNativePage instanceof AlraRelNewTabPage) {
                ((AlraRelNewTabPage)currentNativePage).setRecyclerViewContentChanged(true);
                // The thumbnail is cached only after the page has been flagged as changed.
                activity.getTabContentManager()
                        .cacheTabThumbnail(tab);
            }
        }
    }
}
