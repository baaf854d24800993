/*
 * Decides whether the popular-videos card is visible and feeds its view holder. The card is
 * visible only while the experiment is on and the manager holds a non-empty video array. Each bind
 * asks the manager to reload, binds the holder, and fills it from the cached videos. It keeps the
 * holder so that an inner observer can refresh it when updates arrive. The observer unregisters
 * itself when the UI delegate is destroyed.
 */
package com.alrarel.browser.ntp.cards.recommendedvideos;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.PopularVideosManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.json.JSONArray;

public class RecommendedYoutubeHomePageCard extends HomepageAdCard {

    /**
     * Null until the first bind. Updates that arrive before then are ignored by the observer.
     */
    private RecommendedYoutubeCardViewHolder recommendedYoutubeCardVewHolder;

    public RecommendedYoutubeHomePageCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        // Visibility is set from the cache that exists at construction; the observer then tracks
        // later changes.
        updateView();

        PopularVideoObserver observer = new PopularVideoObserver();
        uiDelegate.addDestructionObserver(observer);
    }

    @Override
    public boolean shouldShowCard() {
        JSONArray popularVideos = PopularVideosManager.getInstance().getPopularVideos();
        // A null array and an empty array both keep the card hidden.
        return PopularVideosManager.isInExperiment()
                && popularVideos != null && popularVideos.length() > 0;
    }

    private void updateView() {
        if (shouldShowCard()) {
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // A reload is requested on every bind. Its result arrives through onVideosUpdated, while
        // the holder is first filled from the existing cache.
        PopularVideosManager.getInstance().reload(true);

        recommendedYoutubeCardVewHolder = (RecommendedYoutubeCardViewHolder) holder;
        recommendedYoutubeCardVewHolder.onBindViewHolder();

        // Must follow onBindViewHolder, because setContent pushes entries into the adapter that
        // the bind creates.
        recommendedYoutubeCardVewHolder.setContent();
    }

    @Override
    protected int getItemViewType() {
        return 29;
    }

    private class PopularVideoObserver implements PopularVideosManager.PopularVideosDataObserver,
            DestructionObserver {
        PopularVideoObserver() {
            PopularVideosManager.registerDataObserver(this);
        }

        void unregister() {
            PopularVideosManager.unregisterDataObserver(this);
        }

        @Override
        public void onDestroy() {
            unregister();
        }

        @Override
        public void onVideosUpdated() {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because it touches views and visibility.
                    if (recommendedYoutubeCardVewHolder != null) {
                        JSONArray popularVideos = PopularVideosManager
                                .getInstance().getPopularVideos();
                        // Only an empty array hides the card. A null array falls through to
                        // setContent, which shows loading placeholders. This path never shows the
                        // card again.
                        if (popularVideos != null && popularVideos.length() == 0) {
                            setVisible(false);
                        } else {
                            recommendedYoutubeCardVewHolder.setContent();
                        }
                    }
                }
            });
        }

        @Override
        public void onVideosFailedToUpdate() {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed update hides the card only when no cached videos remain.
                    updateView();
                }
            });
        }
    }
}
