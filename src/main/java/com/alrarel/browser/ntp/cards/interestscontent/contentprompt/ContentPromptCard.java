package com.alrarel.browser.ntp.cards.interestscontent.contentprompt;

import android.annotation.SuppressLint;

import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.UserProfileManager;

import java.util.List;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

/**
 * Content category selection prompt card for ntp, designed for use with AlraRel brand new tab page.
 *
 * Owns single card that is only shown conditionally based on the number of content
 * categories currently selected.
 *
 * Refreshes every time the category preferences change and is shown again depending on user
 * interests from the preferences.
 *
 */
public class ContentPromptCard extends OptionalLeaf
        implements InterestsContentHelper.InterestContentsDataObserver, DestructionObserver {

    /**
     * The card is shown only while the user has at most this many interests selected. With 5 or
     * more it stays hidden.
     */
    public static final int INTEREST_LIMIT = 4;

    // max number of category icons to display in the prompt.
    public static final int MAX_IMAGES = 8;

    /**
     * Create a new ContentPromptCard
     *
     * @param uiDelegate to register self as DestructionObserver
     */
    public ContentPromptCard(SuggestionsUiDelegate uiDelegate) {
        // Visibility is computed once here. After that it changes only through the interest-change
        // callbacks below.
        setVisibility();
        uiDelegate.addDestructionObserver(this);
    }

    @SuppressLint("Assert")
    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // Assertions are normally off on Android, so a wrong holder type fails at the cast with a
        // ClassCastException instead.
        assert (holder instanceof ContentPromptCardViewHolder);
        ContentPromptCardViewHolder cpcvh = (ContentPromptCardViewHolder) holder;
        cpcvh.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        return 20;
    }

    /**
     * The card adds nothing to the visitor.
     */
    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {
    }

    private void setVisibility() {
        // Any variant above 0 allows the card. A variant of 0 or below keeps it hidden.
        int icVariant = ExperimentManager.getExperimentVariant("interest_content_v2_ff");
        setVisible(shouldDisplayCard(numInterestsSelected(), icVariant));
    }

    /**
     * setVisibility is always posted to the UI thread, whatever thread the interest callback
     * arrives on.
     */
    private void uiSetVisibility() {
        // update visibility on the UI thread
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility();
            }
        });
    }

    /**
     * All three conditions must hold. For example, with no profile prompt pending, 3 interests and
     * variant 1 the card is shown, but with 5 interests it is hidden.
     */
    private boolean shouldDisplayCard(int numInterests, int icVariant) {
        return !UserProfileManager.shouldDisplayProfilePromptCard() &&
                numInterests <= INTEREST_LIMIT &&
                icVariant > 0;
    }

    private int numInterestsSelected() {
        return InterestsContentHelper.getUserSelectedInterestNames().size();
    }

    /**
     * Not used by card.
     */
    @Override
    public void onInterestsUpdated() {
    }

    /**
     * Not used by card.
     */
    @Override
    public void onInterestsFailedToUpdate() {
    }

    /**
     * Updates card visibility based on what categories are currently selected by the user.
     */
    @Override
    public void onInterestsCategoriesChanged(List<String> categoryTags) {
        // The argument is ignored. The count is re-read from InterestsContentHelper.
        uiSetVisibility();
    }

    @Override
    public void onSingleInterestCategoryChanged(String tag, boolean removed, int numRemaining) {
        // The card is re-evaluated from scratch, so tag, removed and numRemaining are not used.
        uiSetVisibility();
    }

    @Override
    public void onDestroy() {
        InterestsContentHelper.unregisterDataObserver(this);
    }
}
