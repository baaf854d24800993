/*
 * Shows a five-column grid of popular websites on the new tab page and opens a site through the
 * navigation delegate when it is tapped. Binding calls updatePopularSites, which gets the list
 * from PopularSitesManager and hides the whole card when the list is empty. Otherwise it builds a
 * fresh adapter with this holder as the click callback and records views for the sites shown. The
 * owning card also calls updatePopularSites directly when the site data changes.
 */
package com.alrarel.browser.ntp.cards.popularsites;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;

import java.util.List;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class PopularWebsitesCardViewHolder extends AlraRelGapCardViewHolder implements PopularWebsiteAdapter.WebsiteAdapterCallbacks {

    private static final String TAG = PopularWebsitesCardViewHolder.class.getSimpleName();

    private final SuggestionsUiDelegate uiDelegate;

    public PopularWebsitesCardViewHolder(NewTabPageRecyclerView recyclerView,
                                         UiConfig uiConfig, SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager) {
        // Inflates the popular websites layout through the gap card base; the grid RecyclerView
        // inside it is looked up again on every update.
        super(R.layout.new_tab_page_popular_websites, recyclerView, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // The grid is rebuilt on every bind, so a recycled holder always shows the manager's
        // current list.
        updatePopularSites();
    }

    void updatePopularSites() {
        Log.d(TAG, "updatePopularSites...");
        RecyclerView rv = (RecyclerView) itemView.findViewById(R.id.homepage_card_popular_sites_grid);

        Context context = itemView.getContext();

        List<WebsiteResource> popularWebsiteResources = PopularSitesManager.getPopularSites();

        // A null or empty list collapses the card with GONE and returns early, so no adapter is
        // set and no views are counted.
        if (popularWebsiteResources == null || popularWebsiteResources.size() == 0) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // Visibility is set back explicitly because an earlier update may have hidden this same
        // item view.
        itemView.setVisibility(View.VISIBLE);

        PopularWebsiteAdapter popularAdapter = new PopularWebsiteAdapter(context, popularWebsiteResources, R.layout.alrarel_homepage_link_item, this);

        // Five columns per row: for example, 12 sites fill two full rows and a third row of 2.
        rv.setLayoutManager(new GridLayoutManager(context, 5));
        rv.setAdapter(popularAdapter);

        // Views are counted only after the grid is filled, and again on each update, including
        // rebinds.
        PopularSitesManager.countViews(popularWebsiteResources);
    }

    @Override
    public void onWebsiteClicked(WebsiteResource popularSite) {
        LoadUrlParams loadUrlParams = new LoadUrlParams(popularSite.getWebsiteUrl(), 0);
        uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
        // The click is counted after navigation starts, keyed by the site's name.
        CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.CLICK.value(), TrackingStrings.POPULAR.value(), popularSite.getWebsiteName());
    }

    private boolean isBannerPresent(View view) {
        View bannerView = view.findViewById(R.id.homepage_card_popular_sites_banner);
        return bannerView != null;
    }
}
