/*
 * Event bus subscriber that calls an ExperimentGatedCard's setVisibility on the main thread each
 * time a PostRegistrationInitializationEvent is posted.
 */
package com.alrarel.browser.ntp.cards.account;

import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
        Listens for the post-registration initialization event and lets the card
        re-evaluate its visibility. Unregisters itself once the card is gone.
  */
public class PostRegistrationCardEventReceiver {
    /**
     * Weak, so the bus registration, which keeps this receiver alive, does not also keep the card
     * alive.
     */
    private final WeakReference<ExperimentGatedCard> cardWeakReference;

    public PostRegistrationCardEventReceiver(ExperimentGatedCard card) {
        this.cardWeakReference = new WeakReference<>(card);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostRegistration(PostRegistrationInitializationEvent event) {
        Optional<ExperimentGatedCard> holderOptional = getCard();
        if (holderOptional.isPresent()) {
            holderOptional.get().setVisibility();
        }
    }

    private Optional<ExperimentGatedCard> getCard() {
        final ExperimentGatedCard card = cardWeakReference.get();

        final Optional<ExperimentGatedCard> holderOptional;
        // The receiver stays registered until an event arrives after the card has been collected,
        // and only then unregisters.
        if (card == null) {
            EventBus.getDefault().unregister(this);
            holderOptional = Optional.empty();
        } else {
            holderOptional = Optional.of(card);
        }

        return holderOptional;
    }
}
