/*
 * Holds the direct CPI ads card. Each bind asks DirectCpiAdsManager for homepage ads and passes a
 * continuation. When the list arrives, the continuation either hides the owning
 * DirectCpiHomePageCard or fills a horizontal RecyclerView with a DirectCpiAdapter and counts the
 * ad views. The holder is also the adapter's tap callback: it forwards taps to the manager and
 * counts a click. setHomePageCard must be called before onBindViewHolder, because the continuation
 * captures the card at bind time. A destruction observer added in the constructor swaps the grid's
 * adapter for an empty one when the UI delegate is destroyed.
 */
package com.alrarel.browser.ntp.cards.directcpi;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.View;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.EmptyAdapter;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.gravitysnap.GravitySnapHelper;
import com.alrarel.browser.managers.DirectCpiAdsManager;
import com.alrarel.browser.models.ads.CpiAd;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.alrarel.browser.utilities.Continuation;

import java.lang.ref.WeakReference;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class DirectCpiCardViewHolder extends AlraRelGapCardViewHolder implements DirectCpiAdapter.DirectCpiAdapterCallbacks {

    private static final String TAG = DirectCpiCardViewHolder.class.getSimpleName();

    private SuggestionsUiDelegate uiDelegate;
    private Activity activity;
    private DirectCpiHomePageCard homePageCard;
    private SnapHelper snapHelperStart;

    /**
     * Changes only the root item view. The card's presence in the list is set separately, through
     * DirectCpiHomePageCard.setVisible.
     */
    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    public void setAdapter(DirectCpiAdapter adapter) {
        // A new layout manager is created on each call. The snap helper is created and attached
        // only once per holder.
        RecyclerView directCpiRecyclerView = (RecyclerView) itemView.findViewById(R.id.homepage_card_direct_cpi_grid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                ContextUtils.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        // Snap to left (like ViewPager):
        directCpiRecyclerView.setLayoutManager(layoutManager);
        if (snapHelperStart == null) {
            snapHelperStart = new GravitySnapHelper(Gravity.START);
            snapHelperStart.attachToRecyclerView(directCpiRecyclerView);
        }
        // Setting a new adapter drops the previous one, so each fetch result replaces the ads
        // shown before.
        directCpiRecyclerView.setAdapter(adapter);
    }

    public void setHomePageCard(DirectCpiHomePageCard homePageCard) {
        this.homePageCard = homePageCard;
    }

    public DirectCpiCardViewHolder(NewTabPageRecyclerView parent, UiConfig uiConfig,
                                   SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager, Activity activity) {
        super(R.layout.new_tab_page_direct_cpi_ads, parent, uiConfig, contextMenuManager);
        // One observer is added for each holder created. It holds the holder weakly, so the
        // delegate's observer list does not keep the holder alive.
        uiDelegate.addDestructionObserver(new DirectCpiCardDestructionObserver(this));
        this.uiDelegate = uiDelegate;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        // Each bind starts a new fetch, so a rebound card rebuilds its adapter when the result
        // comes back.
        updateDirectCpiCardView();
    }

    @Override
    public void onDirectCpiClicked(AlraRelBrowserActivity context, CpiAd cpiAd) {
        DirectCpiAdsManager.handleClick(context, cpiAd, 2);
        CounterClient.count(
                TrackingStrings.HOMEPAGE.value(),
                TrackingStrings.CLICK.value(),
                TrackingStrings.DIRECT_CPI.value()
        );
    }

    private void updateDirectCpiCardView() {
        Log.d(TAG, "updating home page direct cpi ads...");
        // The continuation captures homePageCard as it is at this moment. If setHomePageCard was
        // not called first, its weak reference holds null and the result is dropped without
        // changing the view.
        DirectCpiAdsManager.getDirectCpiHomePageAds(new DirectCpiContinuation(this, homePageCard, activity));
    }

    private static class DirectCpiCardDestructionObserver implements DestructionObserver {
        private final WeakReference<DirectCpiCardViewHolder> holderWeakReference;

        public DirectCpiCardDestructionObserver(DirectCpiCardViewHolder holder) {
            this.holderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public void onDestroy() {
            DirectCpiCardViewHolder holder = holderWeakReference.get();
            if (holder != null) {
                RecyclerView directCpiRecyclerView = (RecyclerView) holder.itemView.findViewById(R.id.homepage_card_direct_cpi_grid);
                // Replacing the adapter drops the ad adapter together with the activity and ad
                // list it holds.
                directCpiRecyclerView.setAdapter(new EmptyAdapter());
            }
        }
    }

    /**
     * Holds the holder, card and activity weakly so a pending fetch does not keep them alive. A
     * result is applied only while all three are still reachable; otherwise it is ignored.
     */
    private static class DirectCpiContinuation implements Continuation<List<CpiAd>> {
        private final WeakReference<DirectCpiCardViewHolder> directCpiCardViewHolderWeakReference;
        private final WeakReference<Activity> activityWeakReference;
        private final WeakReference<DirectCpiHomePageCard> directCpiHomePageCardWeakReference;

        public DirectCpiContinuation(DirectCpiCardViewHolder directCpiCardViewHolder, DirectCpiHomePageCard directCpiHomePageCard, Activity activity) {
            this.directCpiCardViewHolderWeakReference = new WeakReference<>(directCpiCardViewHolder);
            this.directCpiHomePageCardWeakReference = new WeakReference<>(directCpiHomePageCard);
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run(List<CpiAd> directCpiAds) {
            DirectCpiCardViewHolder directCpiViewHolder = directCpiCardViewHolderWeakReference.get();
            if (directCpiViewHolder != null) {
                DirectCpiHomePageCard directCpiHomePageCard = directCpiHomePageCardWeakReference.get();
                if (directCpiHomePageCard != null) {
                    Activity activity = activityWeakReference.get();
                    if (activity != null) {
                        // Example: an empty or null list with all three references alive hides the
                        // card through setVisible(false). A list of three ads makes the item view
                        // visible, gives a new adapter three items and counts views for those
                        // three ads.
                        if (directCpiAds == null || directCpiAds.size() == 0) {
                            directCpiHomePageCard.setVisible(false);
                        } else {
                            directCpiViewHolder.setVisibility(View.VISIBLE);
                            // The holder itself is passed as the tap callback, so taps on rows
                            // reach onDirectCpiClicked.
                            DirectCpiAdapter adapter = new DirectCpiAdapter(
                                    activity,
                                    directCpiAds,
                                    R.layout.new_tab_page_direct_cpi_ad,
                                    directCpiViewHolder
                            );
                            directCpiViewHolder.setAdapter(adapter);

                            // count views
                            DirectCpiAdsManager.countViews(directCpiAds);
                        }
                    }
                }
            }
        }
    }
}
