/*
 * Decides whether the rewarded-video card appears on the new tab page and wires it to impression
 * counting. Visibility is set at construction from the experiment variant, the brand-experience
 * flag and the daily watch count, which is first reset to zero on a new day. The watch count is
 * checked again whenever a video completes. Binding delegates to RewardedVideoCardViewHolder,
 * re-arms the impression tracker on the item view unless it has already fired, and registers a
 * completion handler.
 */
package com.alrarel.browser.ntp.cards.rewardedvideo;

import android.annotation.SuppressLint;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.RewardedVideoCompletedEvent;
import com.alrarel.browser.helpers.EventBusHandler;
import com.alrarel.browser.managers.RewardedVideoManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.chrome.browser.ntp.cards.ImpressionTracker;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardedVideoHomePageCard extends OptionalLeaf implements ImpressionTracker.Listener {

    private final ImpressionTracker impressionTracker;
    private SuggestionsUiDelegate uiDelegate;

    public RewardedVideoHomePageCard(final SuggestionsUiDelegate uiDelegate) {
        // The tracker is created with no view and is only pointed at the item view when the card
        // is bound.
        impressionTracker = new ImpressionTracker(null, this);
        this.uiDelegate = uiDelegate;
        // The reset happens before the visibility check below, so the first card built on a new
        // day sees zero videos watched.
        if (RewardedVideoManager.isNewDay()) {
            RewardedVideoManager.setNumVideosWatched(0);
        }
        // The card shows only when the variant is positive, the user is outside the brand
        // experience, and fewer than five videos were watched. For example, four watched shows the
        // card and five hides it.
        setVisibility(RewardedVideoManager.getExperimentVariant() > 0
                && !RewardedVideoManager.isUserInBeaconBrandExperience()
                && RewardedVideoManager.getNumVideosWatched() < 5);
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(final NewTabPageViewHolder holder) {
        // The cast below relies on holders bound to this card being RewardedVideoCardViewHolder
        // instances.
        assert holder instanceof RewardedVideoCardViewHolder;
        RewardedVideoCardViewHolder homepageCardViewHolder = (RewardedVideoCardViewHolder) holder;
        homepageCardViewHolder.onBindViewHolder();
        // If the tracker reports it already fired, it is reset with null so a rebind does not
        // watch the view again. Otherwise it starts watching this item view.
        impressionTracker.reset(impressionTracker.wasTriggered() ? null : holder.itemView);
        new RewardedVideoHomePageEventBus(this);
    }

    @Override
    protected int getItemViewType() {
        return 26;
    }

    @Override
    protected void visitOptionalItem(final NodeVisitor visitor) {
    }

    @Override
    public void onImpression() {
        CounterClient.count(TrackingStrings.REWARDED_VIDEO, TrackingStrings.BONUS_POINTS, TrackingStrings.HOMEPAGE,
                TrackingStrings.IMPRESSION);
        // After the count, the tracker is detached. Later binds then see it as triggered and keep
        // it detached, so the impression is logged at most once.
        impressionTracker.reset(null);
    }

    private void setVisibility(boolean show) {
        this.setVisible(show);
    }

    static class RewardedVideoHomePageEventBus extends EventBusHandler<RewardedVideoHomePageCard> {

        RewardedVideoHomePageEventBus(RewardedVideoHomePageCard cardViewHolder) {
            super(cardViewHolder);

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRewardedVideoCompleted(RewardedVideoCompletedEvent rewardedVideoCompletedEvent) {
            Optional<RewardedVideoHomePageCard> rewardedVideoHomePageCardOptional = getViewHolder();
            if(rewardedVideoHomePageCardOptional.isPresent()) {
                RewardedVideoHomePageCard rewardedVideoHomePageCard = rewardedVideoHomePageCardOptional.get();
                // Only the watch count is rechecked here. The variant and brand-experience
                // conditions from the constructor are not evaluated again.
                rewardedVideoHomePageCard.setVisibility(RewardedVideoManager.getNumVideosWatched() < 5);
            }
        }
    }
}
