/*
 * Binds the card that shows sponsored recommendations. Each bind initializes the shared
 * RecommendationManager and its click handlers. It then builds the list only if the adapter is
 * missing or empty: it installs a new TaboolaAdapter filled with NUM_ITEMS loading placeholders,
 * gives the adapter and thumbnail size to TaboolaManager, and asks TaboolaManager to load content
 * for a placement. An experiment variant chooses both the row layout and the placement name. A
 * destruction observer registered at construction swaps in an EmptyAdapter and clears the click
 * listener when the UI delegate is destroyed.
 */
package com.alrarel.browser.ntp.cards.taboola;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.EmptyAdapter;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.TaboolaManager;
import com.alrarel.browser.models.sponsored.LoadingTaboolaItem;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.alrarel.browser.utilities.LocaleHelper;
import com.cyratra.android.api.OnItemClickListener;
import com.cyratra.android.api.RecommendationManager;
import com.cyratra.android.api.TBRecommendationItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class TaboolaCardViewHolder extends AlraRelGapCardViewHolder {

    private static final String TAG = TaboolaCardViewHolder.class.getSimpleName();
    private static final String PUBLISHER_ID = "YOUR_TABOOLA_PUBLISHER_ID";
    private static final String API_KEY = "YOUR_TABOOLA_API_KEY";
    /**
     * Used both as the number of placeholder rows and as the item count requested from
     * TaboolaManager.
     */
    private static final int NUM_ITEMS = 4;
    private static final String PLACEMENT_NAME_TOP = "homepage_top";
    private static final String PLACEMENT_NAME_BOTTOM = "homepage_bottom";

    private SuggestionsUiDelegate uiDelegate;

    public TaboolaCardViewHolder(NewTabPageRecyclerView recyclerView, UiConfig uiConfig,
                                 SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager) {
        super(R.layout.new_tab_page_taboola, recyclerView, uiConfig, contextMenuManager);
        // Registered once per holder here in the constructor, not on each bind.
        uiDelegate.addDestructionObserver(new TaboolaCardDestructionObserver(this));
        this.uiDelegate = uiDelegate;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        this.initialize();
        this.updateTaboolaView();
    }

    private void initialize() {
        Context context = ContextUtils.getApplicationContext();
        // Runs on every bind with the same credentials, on the application context.
        RecommendationManager.getInstance().initialize(context, PUBLISHER_ID, API_KEY);
        setClickListeners();
    }

    void updateTaboolaView() {
        RecyclerView taboolaAdContainerView = (RecyclerView) itemView.findViewById(R.id.taboola_ad_container);
        View attributionText = itemView.findViewById(R.id.attribution_text);
        // Hidden on each update. Whether it shows again is left to TaboolaManager, which receives
        // itemView.
        attributionText.setVisibility(View.GONE);
        Resources resources = ContextUtils.getApplicationContext().getResources();
        int thumbnailHeight = resources.getDimensionPixelSize(R.dimen.taboola_thumbnail_height);
        int thumbnailWidth = resources.getDimensionPixelSize(R.dimen.taboola_thumbnail_width);
        TaboolaAdapter adapter = (TaboolaAdapter) taboolaAdContainerView.getAdapter();
        // A variant of 1 picks the item layout and the top placement. Any other value, including
        // 0, picks the control layout and the bottom placement.
        int variant = ExperimentManager.getExperimentVariant("browser_taboola_home_page_v4");
        int itemId = variant == 1 ? R.layout.new_tab_page_taboola_item : R.layout.new_tab_page_taboola_control_item;
        String attributionTextPlacement = variant == 1 ? PLACEMENT_NAME_TOP : PLACEMENT_NAME_BOTTOM;
        fetchTaboolaContent(adapter, taboolaAdContainerView, thumbnailHeight, thumbnailWidth, itemId, attributionTextPlacement, itemView);
    }

    void fetchTaboolaContent(TaboolaAdapter adapter, RecyclerView taboolaAdContainerView, int thumbnailHeight, int thumbnailWidth, int itemId, String placementName, View itemView) {
        // A rebind whose adapter already holds items skips everything below. For example, four
        // loaded items are kept and nothing new is fetched.
        if (adapter == null || adapter.getData() == null || adapter.getItemCount() <= 0) {
            taboolaAdContainerView.setLayoutManager(new LinearLayoutManager(ContextUtils.getApplicationContext()));
            adapter = new TaboolaAdapter(itemId);
            taboolaAdContainerView.setAdapter(adapter);
            TaboolaManager.setThumbnailSize(thumbnailWidth, thumbnailHeight);
            TaboolaManager.setTaboolaAdapter(adapter);
            // Four loading placeholders make the card show four spinner rows until content
            // replaces them.
            List<TBRecommendationItem> data = new ArrayList<>();
            for (int i = 0; i < NUM_ITEMS; i++) {
                data.add(new LoadingTaboolaItem());
            }
            adapter.setData(data);
            // Needed because setData does not notify the recycler view itself.
            adapter.notifyDataSetChanged();

            TaboolaManager.setTaboolaContent(taboolaAdContainerView, itemView, NUM_ITEMS, placementName);
        }
    }

    private void setClickListeners() {
        Map<String, String> setProperties = new HashMap<>();
        // Extra SDK properties are set before the item click listener is installed.
        setProperties.put("allowNonOrganicClickOverride", "true");
        RecommendationManager.getInstance().setExtraProperties(setProperties);
        RecommendationManager.getInstance().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemClick(String placement, String itemId, String clickUrl, boolean organic) {
                AdController.getInstance().setAdClicked(3);
                LoadUrlParams loadUrlParams = new LoadUrlParams(clickUrl, 0);
                uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
                CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.CLICK.value(),
                        TrackingStrings.TABOOLA_AD.value(), itemId, placement);
                return false;
            }
        });

        View attributionView = itemView.findViewById(R.id.attribution_text);
        attributionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdController.getInstance().setAdClicked(3);
                // The attribution link opens a page chosen by the country code from LocaleHelper.
                String locale = LocaleHelper.getCountry();
                String destinationUrl = "https://popup.cyratra.com/" + locale;
                LoadUrlParams loadUrlParams = new LoadUrlParams(destinationUrl, 0);
                uiDelegate.getNavigationDelegate().openUrl(4, loadUrlParams);
            }
        });
    }

    /**
     * Observer for destruction which removes the adapter from the recycler view.
     */
    private static class TaboolaCardDestructionObserver implements DestructionObserver {
        /**
         * A weak reference, so this observer, held by the UI delegate, does not keep the holder
         * alive. If the holder has been collected, onDestroy does nothing.
         */
        private final WeakReference<TaboolaCardViewHolder> holderWeakReference;

        public TaboolaCardDestructionObserver(TaboolaCardViewHolder holder) {
            holderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public void onDestroy() {
            TaboolaCardViewHolder holder = holderWeakReference.get();
            if (holder != null) {
                RecyclerView taboolaAdContainerView = (RecyclerView) holder.itemView.findViewById(R.id.taboola_ad_container);
                // Replacing the adapter drops the list's reference to the TaboolaAdapter and the
                // SDK views it placed.
                taboolaAdContainerView.setAdapter(new EmptyAdapter());
                // RecommendationManager is a shared instance, so clearing the listener affects
                // every holder that set it.
                RecommendationManager.getInstance().setOnItemClickListener(null);
            }
        }
    }
}
