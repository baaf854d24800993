/*
 * Binds the recommended-apps card on the new tab page. On each bind it asks the singleton manager
 * for apps and trims them to three or six. It shows the grid only when at least three apps remain,
 * and reports an opportunity, an impression or a shortfall to the manager. A destruction observer
 * registered with the UI delegate swaps in an empty adapter when the page is destroyed. It holds
 * only a weak reference, so the holder can still be garbage-collected.
 */
package com.alrarel.browser.ntp.cards.recommendedapps;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.EmptyAdapter;
import com.alrarel.browser.managers.RecommendedAppsManager;
import com.alrarel.browser.models.ads.RecommendedApp;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class RecommendedAppsCardViewHolder extends AlraRelGapCardViewHolder {
    /**
     * Handed to each new apps adapter so that install taps can reach the manager with an activity.
     */
    private Activity activity;

    /**
     * ViewHolder that manages views and binds data to item views for recommended app opportunities
     * @param recyclerView
     * @param uiConfig
     * @param uiDelegate
     */
    public RecommendedAppsCardViewHolder(NewTabPageRecyclerView recyclerView, UiConfig uiConfig,
                                         SuggestionsUiDelegate uiDelegate,
                                         ContextMenuManager contextMenuManager,
                                         Activity activity) {
        // The observer holds the holder weakly, so registering it with the delegate does not keep
        // this holder alive.
        super(R.layout.new_tab_page_recommended_apps, recyclerView, uiConfig,
                contextMenuManager);
        uiDelegate.addDestructionObserver(
                new RecommendedAppsDestructionObserver(this));
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder() {
        // An opportunity is counted on every bind, including when the manager is still loading or
        // has too few apps.
        super.onBindViewHolder();
        RecommendedAppsManager manager = RecommendedAppsManager.getInstance();
        updateRecommendedApps(manager);
        manager.countOpportunity();
    }

    private void updateRecommendedApps(RecommendedAppsManager manager) {
        // While loading, the grid and visibility are left as they were, so an earlier populated or
        // hidden state stays on screen.
        if (manager.isLoading()) {
            return;
        }
        Context context = itemView.getContext();
        RecyclerView appsGrid = (RecyclerView) itemView.findViewById(R.id.homepage_recommended_apps_grid);
        List<RecommendedApp> apps = manager.getRecommendedAppsForDisplay(context);
        // Hide and clear the card until enough apps are bound below.
        appsGrid.setAdapter(new EmptyAdapter());
        // From here on, a null or too-short list leaves the card hidden with an empty adapter.
        itemView.setVisibility(View.GONE);
        // digest apps to make cap display count of 3 and 6
        if (apps != null) {
            // subList returns a view backed by the manager's list. For example, 7 apps give the
            // first 6, 4 give the first 3, and 2 give an empty list.
            apps = apps.subList(0, getNumberOfAppsToShow(apps));
            // count when there aren't enough apps to show
            if (apps.size() == 0) {
                manager.countNotEnoughApps();
            } else {
                // Three columns turn 3 apps into one row and 6 into two, matching the adapter's
                // middle-column positions 1 and 4.
                appsGrid.setLayoutManager(new GridLayoutManager(context, 3));
                // The manager serves both as the click callbacks and as the tracker for views and
                // campaigns.
                RecommendedAppsAdapter adapter = new RecommendedAppsAdapter(
                        apps, R.layout.alrarel_homepage_recommended_app, manager,
                        activity, manager);
                appsGrid.setAdapter(adapter);
                itemView.setVisibility(View.VISIBLE);
                // The impression count is always 3 or 6 here.
                manager.countImpression(apps.size());
            }
        }
    }

    /**
     * Rounds down to the nearest of 6, 3 or 0. For example, 5 gives 3, 6 or more gives 6, and
     * fewer than 3 gives 0.
     */
    private int getNumberOfAppsToShow(List<RecommendedApp> apps) {
        int numAppsToReturn = 0;
        int numAvailableApps = apps.size();

        if (numAvailableApps >= 6) {
            numAppsToReturn = 6;
        } else if (numAvailableApps >= 3 ) {
            numAppsToReturn = 3;
        }

        return numAppsToReturn;
    }

    /**
     * Static, with a weak reference, so it holds no implicit reference to the holder; if the
     * holder has already been collected, onDestroy does nothing.
     */
    private static class RecommendedAppsDestructionObserver implements DestructionObserver {
        private WeakReference<RecommendedAppsCardViewHolder> holderWeakReference;

        public RecommendedAppsDestructionObserver(
                RecommendedAppsCardViewHolder holder) {
            holderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public void onDestroy() {
            RecommendedAppsCardViewHolder holder = holderWeakReference.get();
            if (holder != null) {
                RecyclerView appsGrid = (RecyclerView) holder.itemView
                        .findViewById(R.id.homepage_recommended_apps_grid);
                // Replacing the adapter detaches the apps adapter, and with it the activity and
                // manager it holds, from the grid.
                appsGrid.setAdapter(new EmptyAdapter());
            }
        }
    }
}
