/*
 * Places the popular websites card in the new tab page tree as an optional leaf whose visibility
 * comes from PopularSitesManager. The constructor sets the initial visibility, counts one display
 * opportunity and starts an EventBus receiver that shows the card after post-registration
 * initialization. The first bind creates an observer that listens for site data updates and for
 * the UI delegate's destruction. A data update refreshes the bound view holder and recomputes
 * visibility on the UI thread, and destruction unregisters the observer. The receiver holds the
 * card weakly and unregisters itself once the card has been collected.
 */
package com.alrarel.browser.ntp.cards.popularsites;

import android.annotation.SuppressLint;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.managers.ThreadManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopularWebsitesHomePageCard extends OptionalLeaf {

    private static final String TAG = PopularWebsitesHomePageCard.class.getSimpleName();

    private SuggestionsUiDelegate uiDelegate;
    private PopularWebsiteObserver observer;
    /**
     * Holds the last bound holder so the data observer can refresh the same view later.
     */
    private PopularWebsitesCardViewHolder popularWebsitesCardViewHolder;

    public PopularWebsitesHomePageCard(SuggestionsUiDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
        setVisible(PopularSitesManager.shouldShowHomePageCard());
        Log.d(TAG, "is visible: " + isVisible());
        countOpportunity();
        // The receiver is not stored in a field; its EventBus registration keeps it alive while it
        // refers to the card only weakly.
        new PopularWebsitesHomePageEventReceiver(this);
    }

    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {
        // No-op.
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        assert holder instanceof PopularWebsitesCardViewHolder;
        // Stored before the observer exists, so any data update delivered later finds a holder to
        // refresh.
        popularWebsitesCardViewHolder = (PopularWebsitesCardViewHolder) holder;

        // The observer is registered on the first bind only. It is unregistered when the UI
        // delegate is destroyed.
        if (observer == null) {
            observer = new PopularWebsiteObserver();
            uiDelegate.addDestructionObserver(observer);
        }

        popularWebsitesCardViewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        // The adapter uses this id to choose the holder kind, and the cast in onBindViewHolder
        // relies on that holder being a PopularWebsitesCardViewHolder.
        return 14;
    }

    /**
     * One object serves both roles, so the same instance registered with the manager is the one
     * the UI delegate later tells to unregister.
     */
    class PopularWebsiteObserver implements PopularSitesManager.PopularSiteDataObserver, DestructionObserver {

        PopularWebsiteObserver() {
            // Creating the observer subscribes it at once; there is no separate register step.
            PopularSitesManager.registerDataObserver(this);
        }

        void unregister() {
            PopularSitesManager.unregisterDataObserver(this);
        }

        @Override
        public void onDestroy() {
            unregister();
        }

        @Override
        public void onPopularSiteDataUpdated() {
            //Needs to happen on Main thread
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Updating card after data load");
                    // The grid is refreshed first, then card visibility is recomputed from the
                    // same manager state.
                    popularWebsitesCardViewHolder.updatePopularSites();
                    setVisible(PopularSitesManager.shouldShowHomePageCard());
                    Log.d(TAG, "updating is visible: " + isVisible());
                }
            });
        }
    }

    private static class PopularWebsitesHomePageEventReceiver {

        private final WeakReference<PopularWebsitesHomePageCard> cardWeakReference;

        PopularWebsitesHomePageEventReceiver(PopularWebsitesHomePageCard popularWebsitesHomePageCard) {
            cardWeakReference = new WeakReference<>(popularWebsitesHomePageCard);
            EventBus.getDefault().register(this);
        }

        /**
         * Sticky delivery means that if the event was posted before this receiver registered,
         * EventBus hands over the last one immediately. The card is then forced visible, whatever
         * shouldShowHomePageCard says.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onPostRegistration(PostRegistrationInitializationEvent ev) {
            Optional<PopularWebsitesHomePageCard> holderOptional = getCard();
            if (holderOptional.isPresent()) {
                PopularWebsitesHomePageCard card = holderOptional.get();
                card.setVisible(true);
            }
        }

        private Optional<PopularWebsitesHomePageCard> getCard() {
            Optional<PopularWebsitesHomePageCard> optional;
            PopularWebsitesHomePageCard holder = cardWeakReference.get();

            // Once the card is collected, the receiver unregisters itself so EventBus drops it and
            // stops delivering events.
            if (holder == null) {
                EventBus.getDefault().unregister(this);
                optional = Optional.empty();
            } else {
                optional = Optional.of(holder);
            }
            return optional;
        }

    }

    private static void countOpportunity() {
        // Counted once per card construction, whether or not the card starts visible.
        CounterClient.count(TrackingStrings.OPPORTUNITY, TrackingStrings.QUICK_LINKS);
    }
}
