/*
 * Decides whether the product ad card appears on the new tab page and leaves drawing to
 * ProductAdCardViewHolder. The card is shown only when the user is registered, is in the ad
 * retargeting experiment and at least one product ad exists. Visibility is computed in the
 * constructor and again whenever a post-registration or product-ad-updated event arrives on the
 * main thread.
 */
package com.alrarel.browser.ntp.cards.productad;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.alrarel.browser.events.ProductAdUpdatedEvent;
import com.alrarel.browser.helpers.EventBusHandler;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.AdRetargetingManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductAdCard extends HomepageAdCard {


    public ProductAdCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        // The handler is started before the first updateView, and each of its events simply reruns
        // updateView.
        new MyEventBus(this);

        updateView();
    }

    @Override
    protected int getItemViewType() {
        return 24;
    }

    @Override
    public boolean shouldShowCard() {
        // Short-circuit evaluation means the ad list is read only when both the registration check
        // and the experiment check pass.
        return RegistrationHelper.isRegistered() &&
                AdRetargetingManager.isInExperiment() &&
                AdRetargetingManager.getInstance().getProductAds().getProductAds().size() > 0;
    }

    private void updateView() {
        if (shouldShowCard()) {
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    // Binds the data from this card to the view used to show it.
    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // The cast assumes the adapter built a ProductAdCardViewHolder for this card's view type.
        ProductAdCardViewHolder productAdCardViewHolder = (ProductAdCardViewHolder) holder;
        productAdCardViewHolder.onBindViewHolder();
    }

    private static class MyEventBus extends EventBusHandler<ProductAdCard> {

        public MyEventBus(ProductAdCard holder) {
            super(holder);
        }

        /**
         * Being sticky, a post-registration event posted before this card existed is delivered on
         * registration, so the card catches up at once.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onPostRegistration(PostRegistrationInitializationEvent ev) {
            Optional<ProductAdCard> cardOptional = getViewHolder();
            if (cardOptional.isPresent()) {
                ProductAdCard card = cardOptional.get();
                card.updateView();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProductAdUpdated(ProductAdUpdatedEvent ev) {
            Optional<ProductAdCard> cardOptional = getViewHolder();
            if (cardOptional.isPresent()) {
                ProductAdCard card = cardOptional.get();
                card.updateView();
            }
        }
    }
}
