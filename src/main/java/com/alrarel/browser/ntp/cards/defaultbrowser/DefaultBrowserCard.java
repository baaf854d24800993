/*
 * Shows the default browser prompt card only when the "forced_default_browser" experiment returns
 * variant 2 and the browser is not already the default. On first bind the card creates an event
 * bus handler, registered with the UI delegate as a destruction observer. That handler hides the
 * card when a DefaultBrowserSetEvent arrives and the browser has really become the default. An
 * ImpressionTracker attached to the bound item view reports an impression, which is counted as a
 * tracking event.
 */
package com.alrarel.browser.ntp.cards.defaultbrowser;

import android.annotation.SuppressLint;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.DefaultBrowserSetEvent;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.helpers.EventBusHandler;
import com.alrarel.browser.managers.ExperimentManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.ImpressionTracker;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class DefaultBrowserCard extends OptionalLeaf implements ImpressionTracker.Listener{
    private SuggestionsUiDelegate uiDelegate;
    private DefaultBrowserEventBus eventBus;

    private static final String TAG = DefaultBrowserCard.class.getSimpleName();

    /**
     * Starts with no view attached; onBindViewHolder attaches it to the item view.
     */
    private final ImpressionTracker impressionTracker = new ImpressionTracker(null, this);


    public DefaultBrowserCard(SuggestionsUiDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
        // Decided once at construction; after that, nothing in this class sets the card visible
        // again, and the event handler can only hide it.
        setVisible(shouldShowCard());
        Log.d(TAG, "is visible: " + isVisible());
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        assert holder instanceof DefaultBrowserCardViewHolder;
        DefaultBrowserCardViewHolder viewHolder = (DefaultBrowserCardViewHolder) holder;
        viewHolder.onBindViewHolder();
        // The tracker watches the view only until it fires. Example: on the first bind
        // wasTriggered() is false, so the tracker watches itemView; after it has fired, later
        // binds pass null and it watches nothing.
        impressionTracker.reset(impressionTracker.wasTriggered() ? null : holder.itemView);

        // add eventbus listener to remove the card after user clicks and sets it as default browser
        if (eventBus == null) {
            eventBus = new DefaultBrowserEventBus(this);
            uiDelegate.addDestructionObserver(eventBus);
        }
    }

    private boolean shouldShowCard(){
        return ExperimentManager.getExperimentVariant("forced_default_browser") == 2 && !DefaultBrowserHelper.isDefaultBrowser();
    }


    @Override
    protected int getItemViewType() {
        return 28;
    }

    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {
        // no-op
    }

    private static class DefaultBrowserEventBus extends EventBusHandler<DefaultBrowserCard> {
        DefaultBrowserEventBus(DefaultBrowserCard holder){
            super(holder);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDefaultBrowserSet(DefaultBrowserSetEvent event) {
            Optional<DefaultBrowserCard> holderOptional = getViewHolder();
            // The event alone is not enough: the helper is asked again, so the card hides only if
            // the browser is the default now.
            if (holderOptional.isPresent() && DefaultBrowserHelper.isDefaultBrowser()) {
                CounterClient.count(
                    TrackingStrings.FORCED_DEFAULT_BROWSER,
                    TrackingStrings.DAILY_NAG,
                    TrackingStrings.IS_DEFAULT
                );
                holderOptional.get().setVisible(false);
            }
        }
    }

    @Override
    public void onImpression() {
        CounterClient.count(
                TrackingStrings.FORCED_DEFAULT_BROWSER,
                TrackingStrings.DAILY_NAG,
                TrackingStrings.HOMEPAGE,
                TrackingStrings.IMPRESSION
        );
        // Detaches the tracker from the view after counting, so this bound view stops reporting.
        impressionTracker.reset(null);
    }
}
