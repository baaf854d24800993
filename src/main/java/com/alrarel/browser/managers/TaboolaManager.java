/*
 * Requests sponsored recommendations for one home-page placement and loads them into a
 * RecyclerView's adapter, with experiment variants deciding whether the content is shown. Static
 * fields hold the thumbnail size, the latest item list, an adapter reference and the failure
 * observers. Call setThumbnailSize before setTaboolaContent, because each request reads the
 * current width and height. The request runs asynchronously: its callback either reveals the item
 * view and fills the adapter, or notifies every registered observer of a failure.
 */
package com.alrarel.browser.managers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.ntp.cards.taboola.TaboolaAdapter;
import com.cyratra.android.api.RecommendationManager;
import com.cyratra.android.api.RecommendationsCallback;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ObserverList;

public class TaboolaManager {

    private static final String TAG = TaboolaManager.class.getSimpleName();

    /**
     * Both values stay 0 until setThumbnailSize is called, and each later request uses them.
     */
    private static int thumbnailWidth, thumbnailHeight;

    private static final String PLACEMENT = "home";
    private static final String URL = "http://app.example";

    /**
     * Only stored and returned here; setTaboolaContent uses the container's own adapter instead.
     */
    private static TaboolaAdapter taboolaAdapter;

    private static final ObserverList<TaboolaDataObserver> observerList = new ObserverList<>();

    public static boolean shouldShowTaboolaContent(){

        return ExperimentManager.getExperimentVariant("sponsored_content_ff") > 0;
    }

    public static boolean shouldShowPremiumContent() {

        // Both variants must be above 0, so a sponsored variant of 0 with a premium variant of 2
        // still returns false.
        return shouldShowTaboolaContent() && ExperimentManager.getExperimentVariant("taboola_premium_content") > 0;
    }

    public interface TaboolaDataObserver{

        void onRecommendationsFetchFailure();
    }

    /**
     * Replaced by each non-null response, whichever placement it came from.
     */
    private static List<TBRecommendationItem> items = new ArrayList<>();

    public static void setTaboolaContent(final RecyclerView taboolaAdContainer, final View itemView, final int requestSize, final String placementName) {

        CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.OPPORTUNITY.value(),
                TrackingStrings.TABOOLA_AD.value(), placementName);

        // The container's adapter must be a TaboolaAdapter or this cast throws.
        final TaboolaAdapter adapter = (TaboolaAdapter)taboolaAdContainer.getAdapter();

        final TBPlacementRequest taboolaLookupRequest = new TBPlacementRequest(placementName, requestSize);

        taboolaLookupRequest.setThumbnailSize(thumbnailWidth, thumbnailHeight);

        final TBRecommendationsRequest taboolaRequest = new TBRecommendationsRequest(URL, PLACEMENT);

        taboolaRequest.addPlacementRequest(taboolaLookupRequest);

        RecommendationsCallback taboolaHandler = new RecommendationsCallback() {
            @Override
            public void onRecommendationsFetched(final TBRecommendationsResponse tbRecommendationsResponse) {

                if (tbRecommendationsResponse == null ) {

                    CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.TABOOLA_AD.value(), TrackingStrings.BAD_SERVER_RESPONSE.value());
                    TaboolaManager.notifyObserversFetchFailed();

                } else {

                    String placementId = placementName;
                    // Looks up the result under the same placement name the request was built
                    // with.
                    TBPlacement response = tbRecommendationsResponse.getPlacements().get(placementId);

                    items = response.getItems();

                    // A null or empty list is treated as a failure, and the item view's visibility
                    // is left unchanged.
                    if (items != null && items.size() != 0) {

                        itemView.setVisibility(View.VISIBLE);

                        CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.IMPRESSION.value(),
                                TrackingStrings.TABOOLA_AD.value(), placementName);

                        adapter.setData(items);
                        adapter.notifyDataSetChanged();

                    } else {

                        TaboolaManager.notifyObserversFetchFailed();
                    }
                }

            }

            @Override
            public void onRecommendationsFailed(Throwable tbRecommendationsError) {

                // Unlike the null-response branch, this path notifies observers before it records
                // the count.
                TaboolaManager.notifyObserversFetchFailed();
                CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.FAILED_TO_LOAD.value(), TrackingStrings.TABOOLA_FETCH_FAILED.value(), placementName);

            }
        };

        // Returns at once; the result arrives later through taboolaHandler.
        RecommendationManager.getInstance().requestRecommendations(taboolaRequest, taboolaHandler);
    }

    public static void setThumbnailSize(int width, int height) {

        thumbnailWidth = width;
        thumbnailHeight = height;

    }

    public static void setTaboolaAdapter(TaboolaAdapter adapter) {
        taboolaAdapter = adapter;
    }

    public static TaboolaAdapter getTaboolaAdapter() {
        return taboolaAdapter;
    }

    public static void registerDataObserver(final TaboolaDataObserver observer) {

        observerList.addObserver(observer);
    }

    public static void unregisterDataObserver(final TaboolaDataObserver observer) {

        observerList.removeObserver(observer);
    }

    public static void notifyObserversFetchFailed() {

        // Each observer registered at this point receives the failure callback.
        for (TaboolaDataObserver observer : observerList) {
            observer.onRecommendationsFetchFailure();
        }
    }
}
