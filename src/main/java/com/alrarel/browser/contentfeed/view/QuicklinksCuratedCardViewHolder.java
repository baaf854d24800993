/*
 * Shows a grid of curated popular sites on the new tab page. Each bind counts a view and reads the
 * list from PopularSitesManager. If the list is null or empty, the whole card is hidden; otherwise
 * the list is trimmed to the size the experiment chooses and a new adapter is installed over a
 * five-column grid. Taps come back through onWebsiteClicked, which opens the site through the
 * suggestions UI delegate and counts the click with the site's name. The image fetcher taken from
 * the delegate in the constructor is handed to each new adapter.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.QuicklinksCuratedAdapter;
import com.alrarel.browser.contentfeed.model.QuicklinksCuratedCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.EqualSpacingItemDecoration;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.website.WebsiteResource;

import java.util.List;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.ImageFetcher;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

/**
 * Class to interact with and show quicklinks_cards_curated.
 */
public class QuicklinksCuratedCardViewHolder extends ContentCardViewHolder<QuicklinksCuratedCardModel>
    implements QuicklinksCuratedAdapter.WebsiteAdapterCallbacks, DestructionObserver {

    /**
     * With 10 links this gives two rows of five; with 5 links, one row.
     */
    private static final int ITEMS_PER_LINE = 5;

    private final SuggestionsUiDelegate uiDelegate;

    private ImageFetcher imageFetcher;

    public QuicklinksCuratedCardViewHolder(SuggestionsRecyclerView parent,
            SuggestionsUiDelegate suggestionsUiDelegate, UiConfig uiConfig,
            ContextMenuManager contextMenuManager) {

        super(R.layout.new_tab_page_quicklinks_cards_no_bg, parent, suggestionsUiDelegate, uiConfig, contextMenuManager);
        this.uiDelegate = suggestionsUiDelegate;

        // Add item decoration to space out the grid
        final RecyclerView homepageQuicklinks = (RecyclerView) itemView.findViewById(R.id.homepage_quicklinks_grid);
        int margin = itemView.getContext().getResources()
            .getDimensionPixelSize(R.dimen.quicklinks_grid_equal_spacing);
        // The decoration is added once, here, since every addItemDecoration call stacks another
        // one and binds may repeat.
        homepageQuicklinks.addItemDecoration(new EqualSpacingItemDecoration(margin, 0));

        // Kept so each adapter built on bind can load site images.
        imageFetcher = suggestionsUiDelegate.getImageFetcher();
    }

    @Override
    public void bindViews(QuicklinksCuratedCardModel model) {
        CounterClient.count(TrackingStrings.QUICKLINKS_CARD, TrackingStrings.VIEW, TrackingStrings.CURATED);
        updateCuratedSites();
    }

    private void updateCuratedSites() {
        final RecyclerView homepageQuicklinks = (RecyclerView) itemView.findViewById(R.id.homepage_quicklinks_grid);
        List<WebsiteResource> popularSites = PopularSitesManager.getPopularSites();

        // If we don't have any popular sites, don't show them
        if (popularSites == null || popularSites.size() == 0) {
            // GONE rather than INVISIBLE, so the empty card takes no space in the feed.
            itemView.setVisibility(View.GONE);
            return;
        }

        // Subselect popular sites in case we have more than we want to show
        popularSites = popularSites.subList(0, Math.min(getNumQuicklinksToShow(), popularSites.size()));

        Context context = itemView.getContext();
        // Visibility is set back to VISIBLE because an earlier bind that found no sites may have
        // hidden this same view.
        itemView.setVisibility(View.VISIBLE);

        QuicklinksCuratedAdapter websiteAdapter = new QuicklinksCuratedAdapter(context, popularSites, R.layout.alrarel_homepage_link_item, this,  imageFetcher);
        homepageQuicklinks.setLayoutManager(new GridLayoutManager(context, ITEMS_PER_LINE));
        homepageQuicklinks.setAdapter(websiteAdapter);

        // Only the sites actually shown are passed on to be counted as viewed.
        PopularSitesManager.countViews(popularSites);
    }

    /**
     * Opens the clicked website.
     */
    @Override
    public void onWebsiteClicked(WebsiteResource website) {
        LoadUrlParams loadUrlParams = new LoadUrlParams(website.getWebsiteUrl(), 1);
        uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);

        // Clicks are counted under HOMEPAGE and POPULAR, with the site's name as the last label.
        CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.CLICK.value(),
                TrackingStrings.POPULAR.value(), website.getWebsiteName());
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Do experiment check for number of website quicklinks to show (5 or 10)
     *
     * @return Number of website quicklinks to show in home screen.
     */
    private int getNumQuicklinksToShow() {
        // Variants 0 and 1 both map to 10 links; any other value, such as 2, maps to 5.
        int QUICKLINKS_EXPERIMENT_ID = ExperimentManager.getExperimentVariant("browser_quicklinks_cards");
        int NUM_QUICKLINKS;
        if (QUICKLINKS_EXPERIMENT_ID == 0 || QUICKLINKS_EXPERIMENT_ID == 1) {
            NUM_QUICKLINKS = 10;
        } else {
            NUM_QUICKLINKS = 5;
        }
        return NUM_QUICKLINKS;
    }
}
