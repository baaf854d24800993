/*
 * Builds a new tab page from a fixed list of AlraRel cards placed directly below the
 * above-the-fold view. It reuses the Chromium adapter but turns off its tile grid, below-the-fold
 * section, suggestion refresh and all-dismissed handling. The constructor inserts every card at
 * the same slot, so the on-screen order is the reverse of the insert order. An experiment variant
 * decides where a Taboola card goes and whether trending searches appear. Once attached, the
 * adapter keeps the RecyclerView, and onCreateViewHolder combines it with the stored delegate,
 * config, menu manager and activity to build the holder for each view type.
 */
package com.alrarel.browser.ntp.cards;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.ntp.cards.account.BonusPointsCard;
import com.alrarel.browser.ntp.cards.account.BonusPointsCardViewHolder;
import com.alrarel.browser.ntp.cards.brand.BrandBoostCardViewHolder;
import com.alrarel.browser.ntp.cards.brand.BrandBoostHomePageCard;
import com.alrarel.browser.ntp.cards.defaultbrowser.DefaultBrowserCard;
import com.alrarel.browser.ntp.cards.defaultbrowser.DefaultBrowserCardViewHolder;
import com.alrarel.browser.ntp.cards.directcpi.DirectCpiCardViewHolder;
import com.alrarel.browser.ntp.cards.directcpi.DirectCpiHomePageCard;
import com.alrarel.browser.ntp.cards.firsttimeuserexperience.FirstTimeUserExperience;
import com.alrarel.browser.ntp.cards.firsttimeuserexperience.FirstTimeUserExperienceViewHolder;
import com.alrarel.browser.ntp.cards.interestscontent.InterestsContentCardViewHolder;
import com.alrarel.browser.ntp.cards.interestscontent.InterestsContentInnerNode;
import com.alrarel.browser.ntp.cards.interestscontent.contentprompt.ContentPromptCardViewHolder;
import com.alrarel.browser.ntp.cards.nativead.NativeAdCardViewHolder;
import com.alrarel.browser.ntp.cards.popularsites.PopularWebsitesCardViewHolder;
import com.alrarel.browser.ntp.cards.popularsites.PopularWebsitesHomePageCard;
import com.alrarel.browser.ntp.cards.productad.ProductAdCard;
import com.alrarel.browser.ntp.cards.productad.ProductAdCardViewHolder;
import com.alrarel.browser.ntp.cards.recommendedapps.RecommendedAppsCardViewHolder;
import com.alrarel.browser.ntp.cards.recommendedapps.RecommendedAppsHomePageCard;
import com.alrarel.browser.ntp.cards.recommendedvideos.RecommendedYoutubeCardViewHolder;
import com.alrarel.browser.ntp.cards.rewardedvideo.RewardedVideoCardViewHolder;
import com.alrarel.browser.ntp.cards.rewardedvideo.RewardedVideoHomePageCard;
import com.alrarel.browser.ntp.cards.taboola.TaboolaCardViewHolder;
import com.alrarel.browser.ntp.cards.taboola.TaboolaHomePageCard;
import com.alrarel.browser.ntp.cards.taboola.TaboolaPremiumCardViewHolder;
import com.alrarel.browser.ntp.cards.trendingsearches.TrendingSearchesCard;
import com.alrarel.browser.ntp.cards.trendingsearches.TrendingSearchesViewHolder;
import com.alrarel.browser.ntp.cards.userprofile.ProfileDataPromptCardViewHolder;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageAdapter;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.offlinepages.OfflinePageBridge;
import org.chromium.chrome.browser.suggestions.SuggestionsCarousel;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.suggestions.TileGroup;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * New tab page adapter that shows AlraRel cards just under the above-the-fold view, with no tile
 * grid and no below-the-fold section.
 */
public class AlraRelNewTabPageAdapter extends NewTabPageAdapter{

    /**
     * Log tag for the tile-grid and below-the-fold overrides, which only log.
     */
    private static final String TAG = AlraRelNewTabPageAdapter.class.getSimpleName();

    /**
     * The delegate, config and context menu manager are kept only to be passed into the holders
     * built in onCreateViewHolder.
     */
    private final SuggestionsUiDelegate uiDelegate;
    private final ContextMenuManager contextMenuManager;
    private final UiConfig uiConfig;

    /**
     * Assigned at the end of the constructor and read only when creating holders. The cards
     * themselves receive the activity straight from the constructor argument.
     */
    private AlraRelBrowserActivity activity;
    /**
     * Null until onAttachedToRecyclerView runs. RecyclerView attaches the adapter before it asks
     * for holders, so every AlraRel holder receives the attached view.
     */
    private NewTabPageRecyclerView recyclerView;

    public AlraRelNewTabPageAdapter(SuggestionsUiDelegate uiDelegate, View aboveTheFoldView, UiConfig uiConfig, OfflinePageBridge offlinePageBridge, ContextMenuManager contextMenuManager, AlraRelBrowserActivity activity) {

        // Passes null for the last two base arguments. The tile-grid and below-the-fold hooks are
        // overridden below to only log.
        super(uiDelegate, aboveTheFoldView, uiConfig,
                offlinePageBridge, contextMenuManager, null, null);

        this.contextMenuManager = contextMenuManager;
        this.uiConfig = uiConfig;
        this.uiDelegate = uiDelegate;

        // Variant 0 adds the Taboola card first, so it ends up lowest of all the cards. Any
        // variant above 0 instead places it in the trending-searches slot further up.
        if (ExperimentManager.getExperimentVariant("browser_taboola_home_page_v4") == 0) {

            //Cards will be displayed in reverse order
            // Add at the top
            TaboolaHomePageCard taboolaHomePageCard = new TaboolaHomePageCard(uiDelegate, activity);
            // Each insert goes one past the above-the-fold position and pushes earlier inserts
            // down. The final top-to-bottom order is BonusPointsCard, FirstTimeUserExperience,
            // BrandBoostHomePageCard, DefaultBrowserCard, PopularWebsitesHomePageCard,
            // TrendingSearchesCard or TaboolaHomePageCard, ProductAdCard,
            // RewardedVideoHomePageCard, InterestsContentInnerNode, DirectCpiHomePageCard,
            // RecommendedAppsHomePageCard, and then TaboolaHomePageCard when the variant is 0.
            addChild(taboolaHomePageCard, getAboveTheFoldPosition() + 1);

        }

        //RECOMMENDED APPS
        // Add at the top
        RecommendedAppsHomePageCard recommendedAppsHomePageCard = new RecommendedAppsHomePageCard(uiDelegate, activity);
        // Inserted second, so after all the later inserts it sits just above the variant-0 Taboola
        // card, or lowest of all when that card is absent.
        addChild(recommendedAppsHomePageCard, getAboveTheFoldPosition() + 1);

        // Add at the top
        DirectCpiHomePageCard directCpiHomePageCard = new DirectCpiHomePageCard(uiDelegate, activity);
        addChild(directCpiHomePageCard, getAboveTheFoldPosition() + 1);

        //INTERESTS CONTENT - STORIES FEED
        // Add at the top
        InterestsContentInnerNode interestsContentInnerNode = new InterestsContentInnerNode(uiDelegate, activity);
        addChild(interestsContentInnerNode, getAboveTheFoldPosition() + 1);

        //VIDEO
        // Add at the top
        RewardedVideoHomePageCard rewardedVideoHomePageCard = new RewardedVideoHomePageCard(uiDelegate);
        addChild(rewardedVideoHomePageCard, getAboveTheFoldPosition() + 1);

        //PRODUCTS
        // Add at the top
        ProductAdCard productAdCard = new ProductAdCard(uiDelegate, activity);
        addChild(productAdCard, getAboveTheFoldPosition() + 1);

        //TABOOLA or TRENDING SEARCHES
        if (ExperimentManager.getExperimentVariant("browser_taboola_home_page_v4") > 0) {

            //Cards will be displayed in reverse order
            // Add at the top
            TaboolaHomePageCard taboolaHomePageCard = new TaboolaHomePageCard(uiDelegate, activity);
            // With a positive variant, Taboola takes the trending-searches slot and no
            // TrendingSearchesCard is added.
            addChild(taboolaHomePageCard, getAboveTheFoldPosition() + 1);

        } else {

            // Reached for variant 0 and for any negative variant. With 0 the page shows both this
            // card and the bottom Taboola card; with a negative value it shows only this one.
            TrendingSearchesCard trendingSearchesCard = new TrendingSearchesCard(uiDelegate, activity);
            addChild(trendingSearchesCard, getAboveTheFoldPosition() + 1);

        }

        //POPULAR SITES
        addChild(new PopularWebsitesHomePageCard(uiDelegate), getAboveTheFoldPosition() + 1);


        //DEFAULT BROWSER PROMPT
        addChild(new DefaultBrowserCard(uiDelegate), getAboveTheFoldPosition() + 1);

        //BRAND BOOST
        addChild(new BrandBoostHomePageCard(uiDelegate, activity), getAboveTheFoldPosition() + 1);

        //WELCOME CARD
        // Add at the top
        FirstTimeUserExperience firstTimeUserExperience = new FirstTimeUserExperience();
        addChild(firstTimeUserExperience, getAboveTheFoldPosition() + 1);


        // Inserted last, so the bonus points card sits directly under the above-the-fold view,
        // above the welcome card.
        BonusPointsCard bonusPointsCard = new BonusPointsCard(uiDelegate);
        addChild(bonusPointsCard, getAboveTheFoldPosition() + 1);

        // Assigned only after every card is built. Nothing above reads the field, because the
        // cards take the parameter instead.
        this.activity = activity;

        // Runs once, after the full card list is in place.
        resetBottomSpacer();
    }

    @Override
    protected boolean hasAllBeenDismissed()
    {
        // Returns true regardless of which cards exist or have been dismissed.
        return true;
    }

    /**
     * An empty override that does not call the base version, so a refresh request does nothing
     * here.
     */
    @Override
    public void refreshSuggestions()
    {
    }

    /**
     * Also empty, so the base visibility update for the all-dismissed state is skipped.
     */
    @Override
    protected void updateAllDismissedVisibility()
    {
    }

    // Tile related methods only log, there is no tile grid
    @Override
    public void initTileGrid(SuggestionsUiDelegate uiDelegate, OfflinePageBridge offlinePageBridge, TileGroup.Delegate tileGroupDelegate,
            SuggestionsCarousel suggestionsCarousel, UiConfig uiConfig)
    {
        Log.d(TAG, "no TileGrid");
    }

    @Override
    public void initBelowTheFold(OfflinePageBridge offlinePageBridge)
    {
        Log.d(TAG, "nothing below the fold");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast throws ClassCastException if the adapter is attached to a RecyclerView that is
        // not a NewTabPageRecyclerView. Super runs first so the base attach handling happens
        // before the field is set.
        this.recyclerView = (NewTabPageRecyclerView) recyclerView;
    }

    /**
     * Maps each AlraRel view type number to its holder. Any number not listed falls through to the
     * base adapter. A number listed twice would make its later holder unreachable. Holders read
     * recyclerView and activity, which are set by attach time and at the end of construction.
     */
    @Override
    public NewTabPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each number from 13 through 29 is tested exactly once, not in numeric order, and the
        // tests run top to bottom. For example, viewType 23 fails the 13 test and yields a
        // BonusPointsCardViewHolder built with the activity, while 12 or 30 fails every test and
        // reaches super.onCreateViewHolder. The holders for 20, 23, 26, 27 and 28 take no
        // delegate.
        return (viewType == 13) ? new TrendingSearchesViewHolder(
                recyclerView, uiConfig, uiDelegate, contextMenuManager) :
                (viewType == 23) ? new BonusPointsCardViewHolder(
                        recyclerView, uiConfig, contextMenuManager, activity) :
                        (viewType == 14) ? new PopularWebsitesCardViewHolder(
                                recyclerView, uiConfig, uiDelegate, contextMenuManager) :
                                (viewType == 15) ? new DirectCpiCardViewHolder(
                                        recyclerView, uiConfig, uiDelegate, contextMenuManager, activity) :
                                        (viewType == 17) ? new FirstTimeUserExperienceViewHolder(
                                                recyclerView, uiConfig, uiDelegate, contextMenuManager) :
                                                (viewType == 18) ? new InterestsContentCardViewHolder(
                                                        recyclerView, uiConfig, uiDelegate, contextMenuManager, activity) :
                                                        (viewType == 16) ? new TaboolaCardViewHolder(
                                                                recyclerView, uiConfig, uiDelegate, contextMenuManager) :
                                                                (viewType == 25) ? new TaboolaPremiumCardViewHolder(
                                                                        recyclerView, uiConfig, uiDelegate, contextMenuManager) :
                                                                        (viewType == 19) ? new RecommendedAppsCardViewHolder(
                                                                                recyclerView, uiConfig, uiDelegate, contextMenuManager, activity) :
                                                                                (viewType == 20) ? new ContentPromptCardViewHolder(
                                                                                        recyclerView, uiConfig, contextMenuManager) :
                                                                                        (viewType == 21) ? new BrandBoostCardViewHolder(
                                                                                                recyclerView, uiConfig, uiDelegate, contextMenuManager, activity) :
                                                                                                (viewType == 22) ? new NativeAdCardViewHolder(
                                                                                                        recyclerView, uiConfig, uiDelegate, contextMenuManager) :
                                                                                                        (viewType == 24) ? new ProductAdCardViewHolder(
                                                                                                                        recyclerView, uiConfig, uiDelegate, contextMenuManager, activity) :
                                                                                                                (viewType == 27) ? new ProfileDataPromptCardViewHolder(
                                                                                                                        recyclerView, uiConfig, contextMenuManager) :
                                                                                                                        (viewType == 26) ? new RewardedVideoCardViewHolder(
                                                                                                                                recyclerView, uiConfig, contextMenuManager) :
                                                                                                                                (viewType == 29) ? new RecommendedYoutubeCardViewHolder(
                                                                                                                                        recyclerView, uiConfig, uiDelegate, contextMenuManager, activity) :
                                                                                                                                        (viewType == 28) ?  new DefaultBrowserCardViewHolder(
                                                                                                                                                recyclerView, uiConfig, contextMenuManager) :
                                                                                                                                                super.onCreateViewHolder(parent, viewType);
    }
}
