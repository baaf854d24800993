/*
 * Binds the rewarded-video card on the new tab page. On each bind it logs an opportunity count,
 * fills the description with the total points on offer, and registers a handler that scrolls the
 * page list back to the top when a rewarded video completes. Tapping the card logs a click and
 * opens the explanation activity. The holder keeps the page's recycler view so that the nested
 * handler can reach it through the holder it wraps.
 */
package com.alrarel.browser.ntp.cards.rewardedvideo;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.rewardedvideo.RewardedVideoExplanationActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.RewardedVideoCompletedEvent;
import com.alrarel.browser.helpers.EventBusHandler;
import com.alrarel.browser.managers.RewardedVideoManager;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardedVideoCardViewHolder extends AlraRelGapCardViewHolder {

    /**
     * Kept so the completion handler can scroll the whole page back to its first item.
     */
    private NewTabPageRecyclerView recyclerView;

    public RewardedVideoCardViewHolder(final NewTabPageRecyclerView recyclerView, final UiConfig uiConfig,
                                       final ContextMenuManager contextMenuManager) {
        super(R.layout.new_tab_page_rewarded_video, recyclerView, uiConfig, contextMenuManager);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        CounterClient.count(TrackingStrings.REWARDED_VIDEO, TrackingStrings.BONUS_POINTS, TrackingStrings.HOMEPAGE,
                TrackingStrings.OPPORTUNITY);
        // The total on offer is the per-video reward times the number of videos. For example, 10
        // points per video across 5 videos shows 50.
        int pointsToEarn = RewardedVideoManager.getRewardPoints() * RewardedVideoManager.getTotalNumberOfVideos();
        TextView description = (TextView) itemView.findViewById(R.id.description);
        // The number is passed in as text to the string resource, and the result is parsed as
        // HTML, so any markup in the resource is rendered.
        description.setText(StringUtils.fromHtmlCompat(itemView.getContext().getString(R.string.rewarded_video_homepage_desc, String.valueOf(pointsToEarn))));

        // A new handler is created on every bind and the result is not kept here, so how long it
        // stays subscribed is up to EventBusHandler.
        new RewardedVideoEventBus(this);
    }

    @Override
    public void onCardTapped() {
        CounterClient.count(TrackingStrings.REWARDED_VIDEO, TrackingStrings.BONUS_POINTS, TrackingStrings.HOMEPAGE,
                TrackingStrings.CLICK);
        Context context = itemView.getContext();
        Intent rewardedVideoIntent = new Intent(
                context, RewardedVideoExplanationActivity.class);
        context.startActivity(rewardedVideoIntent);
    }

    private static class RewardedVideoEventBus extends EventBusHandler<RewardedVideoCardViewHolder> {

        RewardedVideoEventBus(RewardedVideoCardViewHolder viewHolder) {
            super(viewHolder);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRewardedVideoCompleted(RewardedVideoCompletedEvent rewardedVideoCompletedEvent) {
            // getViewHolder returns an Optional, so when no holder is available the event is
            // ignored instead of dereferenced.
            Optional<RewardedVideoCardViewHolder> viewHolder = getViewHolder();
            if (viewHolder.isPresent()) {
                // The MAIN thread mode on the subscription delivers this on the UI thread, which
                // the scroll call needs because it touches views.
                viewHolder.get().recyclerView.scrollToPosition(0);
            }
        }
    }
}
