/*
 * Builds a new-tab-page card list from a tree of optional leaves: a fixed set of cards chosen once
 * at construction, plus an inner node whose children are replaced or appended as feed pages
 * arrive. Page lists, resets and per-card change notices are applied through a main-thread handler
 * after one shared delay, so they run in the order they were posted. Request attempt, success and
 * failure events are passed to a weakly held set of observers. Among them are card models and a
 * scroll listener that asks the feed manager for the next page near the end of the list. The
 * listener and the view holders depend on the RecyclerView captured when the adapter is attached.
 */
package com.alrarel.browser.contentfeed;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.contentfeed.event.ContentRepositoryResetEvent;
import com.alrarel.browser.contentfeed.event.DailyHuntRequestFailEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestAttemptEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestFailEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestSuccessEvent;
import com.alrarel.browser.contentfeed.event.JanaContentFeedUpdatedEvent;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.contentfeed.model.ContentSettingsModel;
import com.alrarel.browser.contentfeed.model.LoadMoreCardModel;
import com.alrarel.browser.contentfeed.model.LoadingStateCardModel;
import com.alrarel.browser.contentfeed.model.PopularWebsitesCardModel;
import com.alrarel.browser.contentfeed.model.PremiumDisplayCardModel;
import com.alrarel.browser.contentfeed.model.QuicklinkFoldersCardModel;
import com.alrarel.browser.contentfeed.model.QuicklinksCuratedCardModel;
import com.alrarel.browser.contentfeed.model.QuicklinksFoldersCardModel;
import com.alrarel.browser.contentfeed.model.QuicklinksVisitedCardModel;
import com.alrarel.browser.contentfeed.model.ReloadCardModel;
import com.alrarel.browser.contentfeed.view.AdCardViewHolder;
import com.alrarel.browser.contentfeed.view.CategorizedQuicklinksCardViewHolder;
import com.alrarel.browser.contentfeed.view.ContentSettingsViewHolder;
import com.alrarel.browser.contentfeed.view.DailyHuntSmallImageViewHolder;
import com.alrarel.browser.contentfeed.view.DiscoveryBonusViewHolder;
import com.alrarel.browser.contentfeed.view.HTMLCardViewHolder;
import com.alrarel.browser.contentfeed.view.LoadMoreCardViewHolder;
import com.alrarel.browser.contentfeed.view.LoadingStateCardViewHolder;
import com.alrarel.browser.contentfeed.view.NativeAdCardViewHolder;
import com.alrarel.browser.contentfeed.view.NewsCardFullImageViewHolder;
import com.alrarel.browser.contentfeed.view.NewsCardSmallImageViewHolder;
import com.alrarel.browser.contentfeed.view.PopularWebsitesCardViewHolder;
import com.alrarel.browser.contentfeed.view.PremiumDisplayCardViewHolder;
import com.alrarel.browser.contentfeed.view.QuicklinkFoldersCardViewHolder;
import com.alrarel.browser.contentfeed.view.QuicklinksCuratedCardViewHolder;
import com.alrarel.browser.contentfeed.view.QuicklinksFoldersCardViewHolder;
import com.alrarel.browser.contentfeed.view.QuicklinksVisitedCardViewHolder;
import com.alrarel.browser.contentfeed.view.ReloadCardViewHolder;
import com.alrarel.browser.contentfeed.view.VideoCardSmallImageViewHolder;
import com.alrarel.browser.managers.ContentFeedManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ShortcutsManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageAdapter;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.TreeNode;
import org.chromium.chrome.browser.offlinepages.OfflinePageBridge;
import org.chromium.chrome.browser.suggestions.SuggestionsCarousel;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.suggestions.TileGroup;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.greenrobot.eventbus.EventBus;

/**
 * Manages NTP cards plus Content Feed items (from JANA requests)
 */
public class ContentFeedAdapter extends NewTabPageAdapter {

    private static final String TAG = ContentFeedAdapter.class.getSimpleName();
    /**
     * Delay in milliseconds for every tree change posted through updateHandler; because all posts
     * share it, those changes apply in posting order.
     */
    public static final int UPDATE_DELAY_MILLIS = 250;

    /**
     * The next page is requested once the last visible position passes the item count minus this
     * value.
     */
    private static final int SCROLL_REFRESH_THRESHOLD = 5;

    /**
     * Static, so every adapter instance shares it; each constructor replaces it with a new handler
     * on the main looper.
     */
    private static Handler updateHandler;
    /**
     * Latest page list received; replaced on every update and emptied on a repository reset.
     */
    private List<ContentFeedCardModel> janaCardModels;
    /**
     * Assigned only when DailyHunt is enabled while the constant cards are built.
     */
    private List<ContentFeedCardModel> loadingStateCards;
    /**
     * Keys are weak, so an observer leaves the set once nothing else holds it; the scroll listener
     * is kept by a field and card models by their leaves.
     */
    private Set<ContentFeedManager.FeedRequestObserver> feedRequestObservers = Collections.newSetFromMap(new WeakHashMap<ContentFeedManager.FeedRequestObserver, Boolean>());

    /**
     * Set on attach; view holders are built with this value, so it must be set before any holder
     * is created.
     */
    private NewTabPageRecyclerView recyclerView;
    private NextPageScrollListener scrollListener;
    private final UiConfig uiConfig;
    private final ContextMenuManager contextMenuManager;
    private final SuggestionsUiDelegate uiDelegate;
    private final ContentFeedInnerNode contentNode;
    private AlraRelBrowserActivity activity;

    public ContentFeedAdapter(final SuggestionsUiDelegate uiDelegate,
                              View aboveTheFoldView,
                              UiConfig uiConfig,
                              OfflinePageBridge offlinePageBridge,
                              ContextMenuManager contextMenuManager,
                              AlraRelBrowserActivity activity) {
        // The base constructor gets null for the parts this adapter does not use; tile grid and
        // below-the-fold setup are overridden below to only log.
        super(uiDelegate, aboveTheFoldView, null, uiConfig, offlinePageBridge, contextMenuManager, null, null);
        this.contextMenuManager = contextMenuManager;
        this.uiConfig = uiConfig;
        this.uiDelegate = uiDelegate;
        this.activity = activity;
        updateHandler = new Handler(Looper.getMainLooper());

        // The content node must exist before the constant tree is built, since that build adds it
        // as a child.
        contentNode = new ContentFeedInnerNode();
        buildConstantItemsTree();
        resetBottomSpacer();
    }

    @Override
    public void initTileGrid(SuggestionsUiDelegate uiDelegate, OfflinePageBridge offlinePageBridge, TileGroup.Delegate tileGroupDelegate, SuggestionsCarousel carousel, UiConfig uiConfig){
        // Overridden so no tile grid is created.
        Log.d(TAG, "no TileGrid");
    }

    @Override
    public void initBelowTheFold(OfflinePageBridge offlinePageBridge) {
        Log.d(TAG, "nothing below the fold");
    }

    @Override
    protected boolean hasAllBeenDismissed() {
        // Always reports everything dismissed; the two overrides below are empty.
        return true;
    }

    @Override
    public void refreshSuggestions() {}

    @Override
    protected void updateAllDismissedVisibility() {}

    public int getContentFeedItemCount() {
        // Counts only the items under the content node, not the constant cards.
        return contentNode.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Both casts need a NewTabPageRecyclerView with a LinearLayoutManager; any other type
        // throws ClassCastException.
        this.recyclerView = (NewTabPageRecyclerView)recyclerView;
        this.scrollListener = new NextPageScrollListener(this, (LinearLayoutManager) recyclerView.getLayoutManager());
        this.recyclerView.addOnScrollListener(scrollListener);
        // The listener is registered as an observer so that failure events stop auto-loading and
        // success events restart it.
        feedRequestObservers.add(scrollListener);

        ContentFeedManager mgr = ContentFeedManager.getInstance();
        // A first page already held by the manager is shown at once; passing false makes the build
        // clear the content node first, so attaching again does not duplicate cards.
        if(mgr.isDailyhuntEnabled()) {
            Optional<List<ContentFeedCardModel>> models = mgr.getJanaCardModelsFirstPage();
            if (models.isPresent()) {
                this.janaCardModels = models.get();
                buildContentTree(janaCardModels, false);
            }
        }
    }

    /**
     * Creates all of the possible NewTabPageViewHolder types
     */
    @Override
    public NewTabPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewTabPageViewHolder holder;
        // Each view type number maps to one holder class built with the attached RecyclerView; 28
        // and 29 share the native ad holder, and any other number goes to the base adapter.
        switch (viewType) {
            case 14:
                holder = new AdCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 15:
                holder = new HTMLCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 16:
                holder = new NewsCardFullImageViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 17:
                holder = new NewsCardSmallImageViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 19:
                holder = new LoadingStateCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 20:
                holder = new LoadMoreCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 21:
                holder = new PopularWebsitesCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 22:
                holder = new ContentSettingsViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager, activity);
                break;
            case 23:
                holder = new VideoCardSmallImageViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 24:
                holder = new DiscoveryBonusViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 25:
                holder = new CategorizedQuicklinksCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager, activity);
                break;
            case 26:
                holder = new ReloadCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 27:
                holder = new DailyHuntSmallImageViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 28:
            case 29:
                holder = new NativeAdCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 30:
                holder = new PremiumDisplayCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager, activity);
                break;
            case 31:
                holder = new QuicklinkFoldersCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager, activity);
                break;
            case 32:
                holder = new QuicklinksVisitedCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 33:
                holder = new QuicklinksCuratedCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager);
                break;
            case 34:
                holder = new QuicklinksFoldersCardViewHolder(recyclerView, uiDelegate, uiConfig, contextMenuManager, activity);
                break;
            default:
                holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    private void hideLoadingStateCards() {
        // Hides every loading placeholder once content has been built; the list comes from
        // buildConstantItemsTree.
        for (ContentFeedCardModel loadingStateCard: loadingStateCards) {
            loadingStateCard.setVisible(false);
        }
    }

    /**
     * Constructs the TreeNode of content feed items.
     * @param cards - the cards that make up the content feed
     */
    private void buildContentTree(final List<ContentFeedCardModel> cards, boolean loadFromMemory) {
        // The rebuild runs later on the main thread and reads the cards list only then, so changes
        // made to that list before the delay ends show up in the build.
        updateHandler.postDelayed(() -> {
            // When appending, existing children stay and the new cards go after them; otherwise
            // the node is emptied first.
            if (!loadFromMemory) {
                contentNode.removeNodeChildren();
            }

            for (ContentFeedCardModel card : cards) {
                ContentFeedOptionalLeaf childLeaf = new ContentFeedOptionalLeaf(card, uiDelegate);
                // The leaf keeps only a weak reference to this adapter, used when its model asks
                // for a change notice.
                childLeaf.setAdapter(ContentFeedAdapter.this);
                contentNode.addContentChild(childLeaf);
                // Card models that track feed requests join the observer set, where they stay only
                // while something such as their leaf holds them.
                if (card instanceof ContentFeedManager.FeedRequestObserver) {
                    feedRequestObservers.add((ContentFeedManager.FeedRequestObserver) card);
                }
            }

            // Runs after every build, including appends and builds from an empty list.
            hideLoadingStateCards();
        }, UPDATE_DELAY_MILLIS);
    }

    /**
     * Cards are added once, each through addChild below; the DailyHunt-dependent cards, including
     * the content node, are added only when the manager reports it enabled at construction time.
     */
    private void buildConstantItemsTree() {
        // If DailyHunt is enabled add its dependent cards to the tree
        if (ContentFeedManager.getInstance().isDailyhuntEnabled()) {
            // LoadMore Card
            LoadMoreCardModel loadMoreCardModel = new LoadMoreCardModel();
            // Registered before being wrapped in a leaf; the leaf then keeps it reachable, so its
            // weak entry in the set stays.
            feedRequestObservers.add(loadMoreCardModel);
            addChild(new ContentFeedOptionalLeaf(loadMoreCardModel, uiDelegate));

            // Reload Card
            ReloadCardModel reloadCardModel = new ReloadCardModel(this);
            feedRequestObservers.add(reloadCardModel);
            addChild(new ContentFeedOptionalLeaf(reloadCardModel, uiDelegate));

            addChild(contentNode);

            // Loading State Card
            loadingStateCards = LoadingStateCardModel.getLoadingList();
            for (ContentFeedCardModel model: loadingStateCards){
                addChild(new ContentFeedOptionalLeaf(model, uiDelegate));
                // The cast requires every item of the loading list to be a LoadingStateCardModel.
                feedRequestObservers.add((LoadingStateCardModel) model);
            }

            // Feed Settings Card
            addChild(new ContentFeedOptionalLeaf(new ContentSettingsModel(), uiDelegate));
        }

        // Premium Display Card
        addChild(new ContentFeedOptionalLeaf(new PremiumDisplayCardModel(), uiDelegate));

        // Quicklink cards are added last; which ones appear depends on experiment variants read at
        // this moment.
        addQuicklinks(uiDelegate);
    }

    private void addQuicklinks(SuggestionsUiDelegate uiDelegate) {
        // Variant 0 of this flag keeps a single card: folders when the shortcuts manager says so,
        // otherwise popular websites.
        if (ExperimentManager.getExperimentVariant("browser_quicklinks_cards_ff") == 0) {
            if (ShortcutsManager.shouldShowQuicklinkFolders()) {
                // Quicklinks Folders Card
                addChild(new ContentFeedOptionalLeaf(new QuicklinkFoldersCardModel(), uiDelegate));
            } else {
                // Popular Websites Card
                addChild(new ContentFeedOptionalLeaf(new PopularWebsitesCardModel(), uiDelegate));
            }
        } else {
            // Quicklinks cards experiment
            int variant = ExperimentManager.getExperimentVariant("browser_quicklinks_cards");
            // Variants 0 to 3 pick a set of curated, visited and folder cards; any other variant
            // adds no quicklink card.
            if (variant == 0) {
                // Curated group
                addChild(new ContentFeedOptionalLeaf(new QuicklinksCuratedCardModel(), uiDelegate));

                // Visited group
                addChild(new ContentFeedOptionalLeaf(new QuicklinksVisitedCardModel(), uiDelegate));
            } else if (variant == 1) {
                // Curated group only
                addChild(new ContentFeedOptionalLeaf(new QuicklinksCuratedCardModel(), uiDelegate));
            } else if (variant == 2) {
                // Folders
                addChild(new ContentFeedOptionalLeaf(new QuicklinksFoldersCardModel(), uiDelegate));

                // Curated group
                addChild(new ContentFeedOptionalLeaf(new QuicklinksCuratedCardModel(), uiDelegate));
            } else if (variant == 3) {
                // Folders
                addChild(new ContentFeedOptionalLeaf(new QuicklinksFoldersCardModel(), uiDelegate));

                // Curated group
                addChild(new ContentFeedOptionalLeaf(new QuicklinksCuratedCardModel(), uiDelegate));

                // Visited group
                addChild(new ContentFeedOptionalLeaf(new QuicklinksVisitedCardModel(), uiDelegate));
            }
        }
    }

    /**
     * Called when there is a new list of cards to display
     */
    public void onJanaContentUpdate(JanaContentFeedUpdatedEvent update) {
        // A null or empty list counts as a failed request; shouldAppend decides whether existing
        // content is kept.
        janaCardModels = update.getCardModels();
        if (null != janaCardModels && !janaCardModels.isEmpty()) {
            buildContentTree(janaCardModels, update.shouldAppend());
        } else {
            if(!update.shouldAppend()) {
                // Unlike a build, this clear happens at once, not after the posting delay.
                contentNode.removeNodeChildren();
            }

            // Announces the failure on the default EventBus so subscribers to that event react as
            // for a failed request.
            EventBus.getDefault().post(new FeedRequestFailEvent());
        }
    }

    public void onContentRepoReset(ContentRepositoryResetEvent e) {
        // Drops the stored list at once; the displayed content is cleared with the same posting
        // delay, so it runs after any build posted earlier.
        janaCardModels = new ArrayList<>();
        updateHandler.postDelayed(() -> contentNode.removeNodeChildren(), UPDATE_DELAY_MILLIS);
    }

    private void addChild(TreeNode child) {
        // Every child is inserted one past the above-the-fold position as read at each call, so
        // while that position stays the same, a child added later sits above one added earlier.
        addChild(child, getAboveTheFoldPosition() + 1);
    }

    public int getContentPositionOffset() {
        // Adapter position of the content node's first item; adding an index within the node to it
        // gives the adapter position.
        return getChildPositionOffset(contentNode);
    }

    public void notifyContentItemChanged(TreeNode item) {
        // Delayed like builds, so a change notice posted after a build runs after it;
        // ContentFeedInnerNode ignores it if the leaf is no longer a direct child.
        updateHandler.postDelayed(() -> contentNode.notifyContentItemChanged(item), UPDATE_DELAY_MILLIS);
    }

    public void onFeedRequestAttemptEvent(FeedRequestAttemptEvent event) {
        // Each event is passed to every observer still in the weak set, in no fixed order.
        for(ContentFeedManager.FeedRequestObserver observer : feedRequestObservers) {
            observer.onAttempt(event.isFirstPage());
        }
    }

    public void onFeedRequestFailEvent(FeedRequestFailEvent event) {
        for(ContentFeedManager.FeedRequestObserver observer : feedRequestObservers) {
            observer.onFail();
        }
    }

    public void onFeedRequestSuccessEvent(FeedRequestSuccessEvent event) {
        for(ContentFeedManager.FeedRequestObserver observer : feedRequestObservers) {
            observer.onSuccess();
        }
    }

    public void onDailyHuntRequestFailEvent(DailyHuntRequestFailEvent event) {
        for(ContentFeedManager.FeedRequestObserver observer : feedRequestObservers) {
            observer.onDailyHuntFail(event.getIsFirstPageRequest());
        }
    }

    /**
     * Requests the next feed page as the user nears the end of the list, and stops doing so after
     * a failure until a success is reported.
     */
    private static class NextPageScrollListener extends RecyclerView.OnScrollListener implements ContentFeedManager.FeedRequestObserver {
        /**
         * Starts at zero, so the one-second gap always holds for the first request.
         */
        private long lastRequestTime = 0;
        private boolean autoLoadNextPage = true;

        private ContentFeedAdapter adapter;
        private LinearLayoutManager layoutManager;

        NextPageScrollListener(ContentFeedAdapter adapter, LinearLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public synchronized void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Needs all four conditions: auto-load still on, at least one second since the last
            // request, more than ten items, and the last visible position past count minus the
            // threshold. For example, with 40 items position 36 triggers and 35 does not.
            if (autoLoadNextPage
                    && (System.currentTimeMillis() - lastRequestTime) >= TimeUnit.SECONDS.toMillis(1)
                    && adapter.getItemCount() > 10
                    && layoutManager.findLastVisibleItemPosition() > (adapter.getItemCount() - SCROLL_REFRESH_THRESHOLD)) {
                // Stamped before the request, so scroll callbacks within the next second do not
                // send another.
                lastRequestTime = System.currentTimeMillis();
                ContentFeedManager.getInstance().loadNextPage();
            }
        }

        @Override
        public void onSuccess() {
            autoLoadNextPage = true;
        }

        @Override
        public void onFail() {
            // Disables auto-loading until onSuccess runs.
            autoLoadNextPage = false;
        }

        @Override
        public void onDailyHuntFail(boolean isFirstPage) {
            // The page flag is ignored; any DailyHunt failure stops auto-loading.
            autoLoadNextPage = false;
        }
    }
}
