/*
 * Keeps one new tab page card in step with the feed entries stored for a single interest category.
 * On construction it creates an inner observer, which registers itself with
 * InterestsContentHelper, and hands it to the UI delegate so it is unregistered when the page is
 * destroyed. Each data callback looks up the category's content on a background thread, stores the
 * list in the card and then, on the UI thread, either hides the card or pushes the list into the
 * bound view holder and shows the card. The holder is remembered at bind time, so updates that
 * arrive before any bind only store the list and change visibility. The showLowItemCount flag
 * comes from the number of categories and goes along with every setContent call.
 */
package com.alrarel.browser.ntp.cards.interestscontent;

import android.annotation.SuppressLint;
import android.view.View;

import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class InterestsContentHomePageCard extends NewsCard {
    /**
     * showLowItemCount becomes true once the category count reaches this value.
     */
    private static final int CATEGORY_COUNT_DISPLAY_THRESHOLD = 4;
    private static final String TAG = InterestsContentHomePageCard.class.getSimpleName();

    /**
     * Recomputed in the constructor and again whenever a single category is added or removed.
     */
    private boolean showLowItemCount;
    private String category;
    /**
     * Starts as an empty list, so a bind that happens before the first load gives the holder an
     * empty list rather than null; later it is replaced with the helper's result.
     */
    private List<ContentFeedEntry> contentList;
    private InterestsContentHomePageCard.InterestsContentObserver observer;

    /**
     * Null until the first bind; every update callback checks it and skips refreshing the view
     * while it is null.
     */
    private InterestsContentCardViewHolder interestsContentCardViewHolder;

    public InterestsContentHomePageCard(SuggestionsUiDelegate uiDelegate, String category, int numCategoriesToDisplay) {
        showLowItemCount = false;
        this.category = category;
        this.contentList = new ArrayList<>();

        // Creating the observer already registers it with the helper; adding it as a destruction
        // observer lets the delegate's destroy call unregister it.
        observer = new InterestsContentHomePageCard.InterestsContentObserver();
        uiDelegate.addDestructionObserver(observer);
        setShowLowItemCount(numCategoriesToDisplay);

        Log.d(TAG, "Setting home page card " + category + " visible!");
        // The card starts out visible with no content and is hidden only when a later load finds
        // the category missing or empty.
        setVisible(true);
    }

    /**
     * Example: 5 categories gives true, 3 gives false, and exactly 4 gives true.
     */
    private void setShowLowItemCount(int numCategoriesToDisplay) {
        showLowItemCount = numCategoriesToDisplay >= CATEGORY_COUNT_DISPLAY_THRESHOLD;
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // The assert only runs when assertions are enabled; otherwise a holder of the wrong type
        // fails at the cast below.
        assert holder instanceof InterestsContentCardViewHolder;

        this.interestsContentCardViewHolder = (InterestsContentCardViewHolder) holder;
        // Content has to be set before the holder's own bind so it renders the current list,
        // category and flag.
        this.interestsContentCardViewHolder.setContent(contentList, category, showLowItemCount);
        interestsContentCardViewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        // Fixed view type for this card's item; onBindViewHolder expects the holder created for it
        // to be an InterestsContentCardViewHolder.
        return 18;
    }

    @Override
    public String getCategory() {
        return category;
    }

    /**
     * As an inner class it reads and replaces the enclosing card's list, holder and flag from the
     * helper's callbacks.
     */
    class InterestsContentObserver implements InterestsContentHelper.InterestContentsDataObserver, DestructionObserver {

        InterestsContentObserver() {
            InterestsContentHelper.registerDataObserver(this);
        }

        void unregister() {
            InterestsContentHelper.unregisterDataObserver(this);
        }

        @Override
        public void onDestroy() {
            unregister();
        }

        @Override
        public void onInterestsUpdated() {
            Log.d(TAG, "Interest updated: " + category);
            // The content lookup runs off the UI thread, and every view or visibility change is
            // posted back to the UI thread.
            ThreadManager.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    Optional<List<ContentFeedEntry>> contents = InterestsContentHelper.getInstance().
                            getInterestContent(category);
                    // When the helper returns no value for this category, the card is hidden.
                    if (!contents.isPresent()) {
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Setting home page card " + category + " hidden cause category isn't there!");

                                setVisible(false);
                            }
                        });
                    } else {
                        // The list is stored even when it is empty, so a later bind sees the same
                        // data.
                        contentList = contents.get();
                        if (contentList.isEmpty()) {
                            ThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Setting home page card " + category + " hidden cause content isn't there!");

                                    setVisible(false);
                                }
                            });
                        } else {
                            ThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Before any bind only the visibility changes;
                                    // onBindViewHolder picks up contentList later.
                                    if (interestsContentCardViewHolder != null) {
                                        interestsContentCardViewHolder.setContent(
                                                contentList, category, showLowItemCount);
                                        interestsContentCardViewHolder.updateContent();
                                    }

                                    Log.d(TAG, "Setting home page card " + category + " visible cause we loaded stuff for it!");

                                    setVisible(true);
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onInterestsFailedToUpdate() {
            // On failure the card falls back to whatever content the helper still holds, and if
            // that value is absent nothing changes.
            ThreadManager.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Interests Update Failed");

                    Optional<List<ContentFeedEntry>> contents = InterestsContentHelper.getInstance().
                            getInterestContent(category);

                    if (contents.isPresent()) {
                        contentList = contents.get();

                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (interestsContentCardViewHolder != null) {
                                    if (contentList != null && contentList.size() > 0) {
                                        interestsContentCardViewHolder.setContent(
                                                contentList, category, showLowItemCount);
                                        interestsContentCardViewHolder.updateContent();
                                    } else {
                                        // An empty fallback hides the holder's item view directly
                                        // instead of calling setVisible(false), so the card's own
                                        // visibility stays as it was.
                                        interestsContentCardViewHolder.itemView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onInterestsCategoriesChanged(List<String> categoryTags) {
            // Handled through updateContent() in onSingleInterestCategoryChanged(...)
        }

        @Override
        public void onSingleInterestCategoryChanged(final String tag, final boolean removed, final int numRemaining) {
            Log.d(TAG, "Category updated! " + tag + " on card " + category + " with removed " + removed);

            // Each card recomputes its flag from the remaining count, not only the card whose
            // category changed, and this happens on the callback's thread before the UI post.
            setShowLowItemCount(numRemaining);

            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the matching card changes visibility: removal hides it and addition
                    // shows it.
                    if (category.equals(tag)) {
                        setVisible(!removed);
                    }

                    // Every bound card re-renders its existing list with the new flag; no content
                    // is fetched here.
                    if (interestsContentCardViewHolder != null) {
                        interestsContentCardViewHolder.setContent(
                                contentList, category, showLowItemCount);
                        interestsContentCardViewHolder.updateContent();
                    }
                }
            });
        }
    }
}
