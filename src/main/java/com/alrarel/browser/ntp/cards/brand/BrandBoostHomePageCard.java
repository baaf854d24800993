/*
 * Keeps the brand boost card hidden until a BrandedCardReadyEvent is delivered, then makes it
 * visible. A static nested handler subscribes to the default EventBus and holds the card only
 * weakly, so the bus registration alone does not keep the card alive. Once the card has been
 * collected, the handler unregisters itself on the next event it receives. Binding passes straight
 * through to BrandBoostCardViewHolder.
 */
package com.alrarel.browser.ntp.cards.brand;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.alrarel.browser.events.BrandedCardReadyEvent;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrandBoostHomePageCard extends OptionalLeaf {
    private SuggestionsUiDelegate uiDelegate;
    private Activity activity;
    private static final String TAG = BrandBoostHomePageCard.class.getSimpleName();

    public BrandBoostHomePageCard(SuggestionsUiDelegate uiDelegate, Activity activity) {
        this.uiDelegate = uiDelegate;
        // This must come before the handler is created. The subscription is sticky, so registering
        // can deliver an event that was posted earlier and set the card visible at once, and a
        // later setVisible(false) would undo that.
        this.setVisible(false);

        Log.d(TAG, "is visible: " + isVisible());
        this.activity = activity;
        new EventBusHandler(this);
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        assert holder instanceof BrandBoostCardViewHolder;
        BrandBoostCardViewHolder brandCardViewHolder = (BrandBoostCardViewHolder) holder;
        brandCardViewHolder.onBindViewHolder();
    }

    private void setVisibilityPostLoadSuccess() {
         this.setVisible(true);
    }

    @Override
    protected int getItemViewType() {
        // View type for this item; onBindViewHolder casts the holder to BrandBoostCardViewHolder,
        // so this value has to map to that holder.
        return 21;
    }

    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {
        // no-op
    }

    private static class EventBusHandler {
        private final WeakReference<BrandBoostHomePageCard> cardWeakReference;

        EventBusHandler(BrandBoostHomePageCard card) {
            this.cardWeakReference = new WeakReference<>(card);
            EventBus.getDefault().register(this);
        }

        /**
         * Because it is sticky, a ready event posted before this card existed still reaches it.
         * Main-thread delivery keeps the visibility change on the UI thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onBrandedImagesLoadedEvent(BrandedCardReadyEvent event) {
            Optional<BrandBoostHomePageCard> holderOptional = getCard();
            if (holderOptional.isPresent()) {
                holderOptional.get().setVisibilityPostLoadSuccess();
            }
        }

        private Optional<BrandBoostHomePageCard> getCard() {
            BrandBoostHomePageCard card = this.cardWeakReference.get();
            Optional optional;

            // Unregister from the event bus once the card has been collected
            if (card == null) {
                EventBus.getDefault().unregister(this);
                optional = Optional.empty();
            } else {
                optional = Optional.of(card);
            }
            return optional;
        }
    }
}
