/*
 * Decides whether the recommended-apps card is visible and delegates binding to its view holder.
 * On construction it shows the card if the manager already can show apps. Otherwise it hides the
 * card and, when the experiment is on, starts a fetch. An inner observer registered with the
 * manager turns the card visible once updated data allows showing. The observer unregisters itself
 * when the UI delegate is destroyed.
 */
package com.alrarel.browser.ntp.cards.recommendedapps;

import android.annotation.SuppressLint;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.RecommendedAppsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class RecommendedAppsHomePageCard extends HomepageAdCard {

    @Override
    public boolean shouldShowCard() {
        // This checks only experiment membership; visibility itself is driven by canShow in the
        // constructor and the observer.
        RecommendedAppsManager manager = RecommendedAppsManager.getInstance();
        return manager.isInRecommendedAppsExperiment();
    }

    /**
     * Home page card that manages data for recommended app opportunities
     * @param uiDelegate
     */
    public RecommendedAppsHomePageCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        // The observer is registered before the fetch is started, so an update that arrives later
        // still reaches it.
        RecommendedAppsObserver observer = new RecommendedAppsObserver();
        uiDelegate.addDestructionObserver(observer);

        RecommendedAppsManager recommendedAppsManager = RecommendedAppsManager.getInstance();
        if (recommendedAppsManager.canShow()) {
            setVisible(true);
        } else {
            setVisible(false);
            /*
            Request apps from remote service
            */
            if (recommendedAppsManager.isInRecommendedAppsExperiment()) {
                // Uses the application context so that the request does not hold the activity.
                recommendedAppsManager.fetchApps(ContextUtils.getApplicationContext());
            }
        }
    }

    @SuppressLint("Assert")
    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // Asserts usually do not run on Android; the cast below throws ClassCastException if the
        // holder has another type.
        assert holder instanceof RecommendedAppsCardViewHolder;

        RecommendedAppsCardViewHolder viewHolder = (RecommendedAppsCardViewHolder) holder;
        viewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        return 19;
    }

    /**
     * Observer which reacts to new apps being or no apps being inserted into the data model.
     */
    private class RecommendedAppsObserver
            implements RecommendedAppsManager.RecommendedAppsDataObserver,
            DestructionObserver {

        /**
         * Registering in the constructor ties the subscription to the card's lifetime; onDestroy
         * undoes it.
         */
        RecommendedAppsObserver() {
            RecommendedAppsManager.registerDataObserver(this);
        }

        void unregister() {
            RecommendedAppsManager.unregisterDataObserver(this);
        }

        @Override
        public void onDestroy() {
            unregister();
        }

        @Override
        public void onRecommendedAppsUpdated() {
            // Notifications may come off the UI thread, so the visibility change is posted. The
            // update only ever shows the card and never hides it.
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecommendedAppsManager recommendedAppsManager = RecommendedAppsManager.getInstance();
                    if (recommendedAppsManager.canShow()) {
                        setVisible(true);
                    }
                }
            });
        }
    }
}
