/*
 * Card model for the bonus points card. Its visibility follows
 * PointBoostManager.isBonusPointsOn(), checked at construction and again whenever the
 * post-registration receiver fires. Binding hands the work to BonusPointsCardViewHolder and
 * registers one destruction observer for each distinct holder. It also arms an impression tracker
 * on the bound view until the first impression is recorded.
 */
package com.alrarel.browser.ntp.cards.account;

import com.alrarel.browser.events.PointsBoostsUpdatedEvent;
import com.alrarel.browser.managers.PointBoostManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.chrome.browser.ntp.cards.ImpressionTracker;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.EventBus;

public class BonusPointsCard extends ExperimentGatedCard implements ImpressionTracker.Listener {

    private final ImpressionTracker impressionTracker = new ImpressionTracker(null, this);

    private SuggestionsUiDelegate uiDelegate;

    /**
     * Weak-keyed set, so a holder that is garbage collected drops out without an explicit removal.
     */
    private final Set<BonusPointsCardViewHolder> observedHolders =
            Collections.newSetFromMap(new WeakHashMap<BonusPointsCardViewHolder, Boolean>());

    public BonusPointsCard(SuggestionsUiDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
        // The receiver is not stored here; its event bus registration keeps it alive, and it
        // refers to this card only weakly.
        new PostRegistrationCardEventReceiver(this);
    }

    @Override
    public void onImpression() {
        impressionTracker.reset(null);
    }

    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        assert holder instanceof BonusPointsCardViewHolder;

        ((BonusPointsCardViewHolder) holder).onBindViewHolder();

        // add returns false for a holder seen before, so rebinding the same holder adds no second
        // observer.
        if (observedHolders.add((BonusPointsCardViewHolder) holder)) {
            uiDelegate.addDestructionObserver(new BonusPointsDestructionObserver((BonusPointsCardViewHolder)holder));
        }

        // After the tracker has triggered, it is reset with no view so it stops watching.
        // Otherwise it watches the newly bound view.
        impressionTracker.reset(impressionTracker.wasTriggered() ? null : holder.itemView);
    }

    @Override
    protected int getItemViewType() {
        return 23;
    }

    /**
     * Runs from the superclass constructor before this class's fields are assigned, so it must not
     * use them.
     */
    @Override
    protected void setVisibility() {
        if (PointBoostManager.isBonusPointsOn()) {
            setVisible(true);
            // Bound holders reload their boost list on this event.
            EventBus.getDefault().post(new PointsBoostsUpdatedEvent());
        } else {
            setVisible(false);
        }
    }

    /**
     * Holds the holder weakly so the delegate's observer list does not keep the view alive.
     */
    private static class BonusPointsDestructionObserver implements DestructionObserver {
        private final WeakReference<BonusPointsCardViewHolder> holderWeakReference;

        public BonusPointsDestructionObserver(BonusPointsCardViewHolder holder) {
            holderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public void onDestroy() {
            BonusPointsCardViewHolder holder = holderWeakReference.get();
            if (holder != null) {
                holder.onDestroy();
            }
        }
    }
}
