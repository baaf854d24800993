/*
 * Shows the user's most visited sites as a quicklink grid on the new tab page. The constructor
 * attaches a MostVisitedSitesBridge for the last used profile, with this holder as observer,
 * asking for five sites. Suggestions arrive in onSiteSuggestionsAvailable, which keeps those with
 * source 0 or 1, turns them into WebsiteResource items and stores them in visitedQuicklinks,
 * pushing them into the adapter if a bind has already built one. Each bind counts a view, creates
 * a new adapter over the current list and counts those sites as viewed. onDestroy destroys the
 * bridge.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.QuicklinksVisitedAdapter;
import com.alrarel.browser.contentfeed.model.QuicklinksVisitedCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.EqualSpacingItemDecoration;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.website.WebsiteResource;

import java.util.ArrayList;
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

/**
 * Class to interact with and show the most visited sites.
 */
public class QuicklinksVisitedCardViewHolder extends ContentCardViewHolder<QuicklinksVisitedCardModel>
    implements QuicklinksVisitedAdapter.WebsiteAdapterCallbacks, DestructionObserver, MostVisitedSites.Observer {

    /**
     * Serves both as the number of sites requested from the bridge and as the grid's span count,
     * so five sites fill exactly one row.
     */
    private static final int CHROME_LINK_FETCH_COUNT = 5;

    /**
     * Stays empty until suggestions arrive, so a bind before that shows and counts no links.
     */
    private List < WebsiteResource > visitedQuicklinks = new ArrayList<>();

    /**
     * Null until the first bind; suggestions arriving before then only update visitedQuicklinks.
     */
    private QuicklinksVisitedAdapter quicklinksAdapter;

    private final SuggestionsUiDelegate uiDelegate;

    /**
     * Created in the constructor and destroyed in onDestroy.
     */
    private MostVisitedSitesBridge mostVisitedSitesBridge;

    private ImageFetcher imageFetcher;

    public QuicklinksVisitedCardViewHolder(SuggestionsRecyclerView parent,
            SuggestionsUiDelegate suggestionsUiDelegate, UiConfig uiConfig,
            ContextMenuManager contextMenuManager) {

        super(R.layout.new_tab_page_quicklinks_cards_no_bg, parent, suggestionsUiDelegate, uiConfig, contextMenuManager);
        this.uiDelegate = suggestionsUiDelegate;

        // Request most visited URLs
        initGoogleSuggestedUrls();

        // Add item decoration to space out fixed grid
        final RecyclerView homepageQuicklinks = (RecyclerView) itemView.findViewById(R.id.homepage_quicklinks_grid);
        int margin = itemView.getContext().getResources()
            .getDimensionPixelSize(R.dimen.quicklinks_grid_equal_spacing);
        // Added once in the constructor, since each addItemDecoration call stacks another
        // decoration.
        homepageQuicklinks.addItemDecoration(new EqualSpacingItemDecoration(margin, 0));
    }

    private void initGoogleSuggestedUrls() {
        // The suggestions come from whichever profile was last used at the time this holder is
        // built.
        mostVisitedSitesBridge = new MostVisitedSitesBridge(Profile.getLastUsedProfile());
        mostVisitedSitesBridge.setObserver(this, CHROME_LINK_FETCH_COUNT);
        // Stored so each adapter built on bind can load site images.
        imageFetcher = uiDelegate.getImageFetcher();

    }

    @Override
    public void bindViews(QuicklinksVisitedCardModel model) {
        CounterClient.count(TrackingStrings.QUICKLINKS_CARD, TrackingStrings.VIEW, TrackingStrings.VISITED);
        updateQuicklinks();
    }

    private void updateQuicklinks() {
        final RecyclerView homepageQuicklinks = (RecyclerView) itemView.findViewById(R.id.homepage_quicklinks_grid);
        Context context = itemView.getContext();
        // The card is made visible even when visitedQuicklinks is still empty.
        itemView.setVisibility(View.VISIBLE);
        // Each bind builds a fresh adapter over the current list, so links that arrived before the
        // bind show at once.
        quicklinksAdapter = new QuicklinksVisitedAdapter(context, visitedQuicklinks, R.layout.alrarel_homepage_link_item, this, imageFetcher);
        homepageQuicklinks.setLayoutManager(new GridLayoutManager(context, CHROME_LINK_FETCH_COUNT));
        homepageQuicklinks.setAdapter(quicklinksAdapter);

        // Counts exactly the list the adapter was just given.
        PopularSitesManager.countViews(visitedQuicklinks);
    }

    /**
     * Opens the clicked website.
     */
    @Override
    public void onWebsiteClicked(WebsiteResource website) {
        LoadUrlParams loadUrlParams = new LoadUrlParams(website.getWebsiteUrl(), 1);
        uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);

        CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.CLICK.value(),
                TrackingStrings.POPULAR.value(), website.getWebsiteName());
    }

    @Override
    public void onIconMadeAvailable(String iconUrl) {

    }

    @Override
    public void onSiteSuggestionsAvailable(List<SiteSuggestion> siteSuggestionList) {

        List<SiteSuggestion> filteredSuggestions = new ArrayList<>();

        // Keep only suggestions from sources 0 and 1
        for(SiteSuggestion suggestion : siteSuggestionList){
            // Suggestions from any other source are dropped.
            if(suggestion.source == 1 || suggestion.source == 0){
                filteredSuggestions.add(suggestion);
            }
        }

        // The emptiness check runs on the unfiltered list. If suggestions arrive but none has
        // source 0 or 1, visitedQuicklinks becomes empty and the adapter is given that empty list;
        // CHROME_SUGGESTIONS_EMPTY is counted only when the bridge delivered no suggestions at
        // all.
        if(siteSuggestionList.size() != 0){
            visitedQuicklinks = getWebsiteResourcesFromSuggestions(filteredSuggestions);
            // With no adapter yet, the list is only stored, and the next updateQuicklinks picks it
            // up.
            if(quicklinksAdapter != null) {
                quicklinksAdapter.setWebsiteResources(visitedQuicklinks);
            }
        }
        else{
            CounterClient.count(TrackingStrings.POPULAR_SITES, TrackingStrings.CHROME_SUGGESTIONS_EMPTY);
        }
    }


    @Override
    public void onDestroy() {
        // The null check covers the case where the bridge field was never assigned.
        if (mostVisitedSitesBridge != null) {
            mostVisitedSitesBridge.destroy();
        }
    }

    private List<WebsiteResource> getWebsiteResourcesFromSuggestions(List<SiteSuggestion> siteSuggestions) {

        List<WebsiteResource> resources = new ArrayList<WebsiteResource>();

        for(SiteSuggestion site: siteSuggestions){
            // Every entry gets the sort string "chrome", null as its third value, and the Clock
            // time at the moment it is built.
            String defaultSortString = "chrome";
            resources.add(new WebsiteResource(site.title, site.url, null, Clock.getInstance().getTime(),defaultSortString));
        }

        return resources;
    }
}
