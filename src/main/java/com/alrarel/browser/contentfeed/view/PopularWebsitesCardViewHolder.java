/*
 * Shows a grid of popular websites on the new tab page, combining the app's own list from
 * PopularSitesManager with Chromium's most-visited suggestions. The constructor sets up a
 * MostVisitedSitesBridge that reports up to ten suggestions through onSiteSuggestionsAvailable,
 * and adds spacing to the grid. Each bind rebuilds the adapter from the current popular-site list
 * and hands it any suggestions already received, while suggestions that arrive later are pushed
 * into the adapter if one exists. Clicking a site opens it and counts the click, and onDestroy
 * releases the bridge.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.PopularWebsitesCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.EqualSpacingItemDecoration;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.ntp.cards.popularsites.PopularWebsiteAdapter;

import java.util.List;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.ImageFetcher;
import org.chromium.chrome.browser.suggestions.MostVisitedSites;
import org.chromium.chrome.browser.suggestions.MostVisitedSitesBridge;
import org.chromium.chrome.browser.suggestions.SiteSuggestion;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class PopularWebsitesCardViewHolder extends ContentCardViewHolder<PopularWebsitesCardModel> implements PopularWebsiteAdapter.WebsiteAdapterCallbacks, DestructionObserver, MostVisitedSites.Observer {
    private final static String TAG = PopularWebsitesCardViewHolder.class.getSimpleName();
    /**
     * Maximum number of site suggestions requested from the bridge.
     */
    private static final int CHROME_LINK_FETCH_COUNT = 10;
    private PopularWebsiteAdapter popularAdapter;
    private MostVisitedSitesBridge mostVisitedSitesBridge;
    private ImageFetcher imageFetcher;
    /**
     * Latest suggestions from the bridge, kept so an adapter created on a later bind starts with
     * them; null until the first callback.
     */
    private List<SiteSuggestion> chromeSiteSuggestions;
    private final SuggestionsUiDelegate uiDelegate;

    public PopularWebsitesCardViewHolder(SuggestionsRecyclerView recyclerView, SuggestionsUiDelegate uiDelegate,
                                         UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.new_tab_page_popular_websites_no_bg, recyclerView, uiDelegate, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
        // Sets up the suggestion bridge and the image fetcher that every adapter built in
        // updatePopularSites uses.
        initGoogleSuggestedUrls();
        RecyclerView popularSitesRecyclerView = (RecyclerView) itemView.findViewById(R.id.homepage_card_popular_sites_grid);
        int dividingLineGridInterval = itemView.getContext().getResources().getDimensionPixelSize(
                R.dimen.quicklinks_grid_equal_spacing);
        // Spacing is in pixels from quicklinks_grid_equal_spacing; the decoration is added once
        // here rather than per bind because each addItemDecoration call on a RecyclerView adds
        // another decoration.
        EqualSpacingItemDecoration equalSpacingItemDecoration = new EqualSpacingItemDecoration(dividingLineGridInterval, 0);
        popularSitesRecyclerView.addItemDecoration(equalSpacingItemDecoration);
    }

    private void initGoogleSuggestedUrls() {
        mostVisitedSitesBridge = new MostVisitedSitesBridge(Profile.getLastUsedProfile());
        /* Chrome site suggestions are delivered through onSiteSuggestionsAvailable. */
        mostVisitedSitesBridge.setObserver((MostVisitedSites.Observer) this, CHROME_LINK_FETCH_COUNT);
        // Taken from the UI delegate and passed to each adapter built later.
        imageFetcher = uiDelegate.getImageFetcher();
    }

    @Override
    public void bindViews(PopularWebsitesCardModel popularWebsitesCardModel) {
        updatePopularSites();
    }

    private void updatePopularSites() {
        // The grid is looked up again on each bind rather than kept in a field.
        RecyclerView popularSitesGridView = (RecyclerView) itemView.findViewById(R.id.homepage_card_popular_sites_grid);
        Context context = itemView.getContext();
        List<WebsiteResource> popularSites = PopularSitesManager.getPopularSites();
        // A null or empty list hides the whole card instead of showing an empty grid.
        if (popularSites != null && popularSites.size() != 0) {
            itemView.setVisibility(View.VISIBLE);
            popularAdapter = new PopularWebsiteAdapter(context, popularSites, R.layout.alrarel_homepage_link_item, this, imageFetcher);
            // Five columns, so for example 10 sites fill two rows.
            GridLayoutManager gridLayout = new GridLayoutManager(context, 5);
            popularSitesGridView.setLayoutManager(gridLayout);
            // Suggestions received before this bind are applied here; later ones arrive through
            // onSiteSuggestionsAvailable.
            if (chromeSiteSuggestions != null) {
                popularAdapter.setChromiumSuggestedWebsites(chromeSiteSuggestions);
            }
            popularSitesGridView.setAdapter(popularAdapter);
            // Views are counted on every bind that shows the grid, for the whole list.
            PopularSitesManager.countViews(popularSites);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWebsiteClicked(WebsiteResource websiteResource) {
        // The URL is loaded with the TYPED page transition.
        LoadUrlParams params = new LoadUrlParams(websiteResource.getWebsiteUrl(), org.chromium.ui.base.PageTransition.TYPED);
        // Open in the current tab.
        uiDelegate.getNavigationDelegate().openUrl(1, params);
        // Counted after the navigation request, with the site's name as the last field.
        CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.CLICK.value(), TrackingStrings.POPULAR.value(), websiteResource.getWebsiteName());
    }

    // suggested websites updates
    @Override
    public void onSiteSuggestionsAvailable(List<SiteSuggestion> siteSuggestions) {
        // Stored even when null or empty: a null value makes later binds skip the setter, an empty
        // list is still applied, and both are counted as CHROME_SUGGESTIONS_EMPTY.
        this.chromeSiteSuggestions = siteSuggestions;
        if (this.chromeSiteSuggestions == null || this.chromeSiteSuggestions.size() == 0) {
            CounterClient.count(TrackingStrings.POPULAR_SITES, TrackingStrings.CHROME_SUGGESTIONS_EMPTY);
        }
        // No adapter exists before the first bind that finds popular sites, so earlier results
        // only wait in the field.
        if (popularAdapter != null) {
            popularAdapter.setChromiumSuggestedWebsites(siteSuggestions);
        }
    }

    @Override
    public void onIconMadeAvailable(String s) {

    }

    @Override
    public void onDestroy() {
        // onDestroy from DestructionObserver releases the bridge created in
        // initGoogleSuggestedUrls.
        if (mostVisitedSitesBridge != null) {
            mostVisitedSitesBridge.destroy();
        }
    }
}
