/*
 * Builds and rebuilds the group of new tab page cards that show interest content, as an InnerNode
 * whose children are those cards. On construction the node registers itself with
 * InterestsContentHelper, arranges for itself and the content prompt card to be unregistered on
 * destroy, and then builds the cards for the current experiment variant; variant 0 adds nothing. A
 * build adds, in order: a top stories card if none is kept, the profile prompt, the optional
 * YouTube, Taboola and native ad cards, the remaining categories in device-seeded shuffled order
 * with videos last, and a fresh content prompt card. It then asks the helper to load content. When
 * the category set changes, a UI-thread callback removes the prompt cards and every tracked card
 * and rebuilds from the new tags. An IllegalStateException during removal leads to one posted
 * retry, and one during the rebuild leads to a posted recovery that re-adds only the missing
 * categories.
 */
package com.alrarel.browser.ntp.cards.interestscontent;

import android.content.Context;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PopularVideosManager;
import com.alrarel.browser.managers.TaboolaManager;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.ntp.cards.interestscontent.contentprompt.ContentPromptCard;
import com.alrarel.browser.ntp.cards.nativead.NativeAdHomePageCard;
import com.alrarel.browser.ntp.cards.recommendedvideos.RecommendedYoutubeHomePageCard;
import com.alrarel.browser.ntp.cards.taboola.TaboolaPremiumHomePageCard;
import com.alrarel.browser.ntp.cards.userprofile.ProfileDataPromptCard;
import com.alrarel.browser.utilities.DeviceIdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.ThreadUtils;
import org.chromium.chrome.browser.ntp.cards.InnerNode;
import org.chromium.chrome.browser.ntp.cards.TreeNode;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class InterestsContentInnerNode extends InnerNode implements InterestsContentHelper.InterestContentsDataObserver {
    private static final String TAG = InterestsContentInnerNode.class.getSimpleName();

    private final SuggestionsUiDelegate uiDelegate;
    private final AlraRelBrowserActivity activity;
    /**
     * When this is non-null, a build does not add another top stories card; it is cleared when the
     * card is removed and set again in the recovery path.
     */
    private NewsCard topCard;
    /**
     * Holds the interest cards and native ad cards added here, so the rebuild can remove them;
     * YouTube and Taboola cards are not tracked and are removed by class instead.
     */
    private List<NewsCard> contentCards;
    private ProfileDataPromptCard profilePromptCard;
    /**
     * Replaced by a new instance on every build and registered as a helper observer for as long as
     * it is a child.
     */
    private ContentPromptCard contentPromptCard = null;

    public InterestsContentInnerNode(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        this.uiDelegate = uiDelegate;
        this.activity = activity;
        this.contentCards = new ArrayList<>();

        addInterestContentCardsOnInit();
    }

    private void addInterestContentCardsOnInit() {
        Log.d(TAG, "Registering observers");
        InterestsContentHelper.registerDataObserver(this);

        // The destroy hook unregisters the prompt card only if it is still a child, so a prompt
        // removed earlier has already been unregistered by removePromptCard.
        uiDelegate.addDestructionObserver(new DestructionObserver() {
            @Override
            public void onDestroy() {
                InterestsContentHelper.unregisterDataObserver(InterestsContentInnerNode.this);

                if (isPromptCardAdded()) {
                    InterestsContentHelper.unregisterDataObserver(contentPromptCard);
                }
            }
        });

        // Passing null tags makes the build read the user's selected tags from the helper.
        addInterestContentCards(InterestsContentHelper.getExperimentVariant(), null);
    }

    /**
     * Adds the content feed cards unless the content feed experiment variant is 0.
     * @param variant The content feed experiment variant
     */
    private void addInterestContentCards(int variant, Set<String> userInterestsTags) {
        // With variant 0 nothing is added and no content is requested.
        if (variant != 0) {
            Context context = ContextUtils.getApplicationContext();

            Log.d(TAG, "Adding interest content cards");

            // If the interests have been changed, we don't want to get all of the user's interests again
            if (userInterestsTags == null) {
                userInterestsTags = InterestsContentHelper.getUserSelectedInterestTags();
            }

            // The count is taken before top stories is removed below, so it includes top stories
            // when that tag was selected; every card receives it as its low-count input.
            final int numCategories = userInterestsTags.size();

            // Top stories card is a special case and it goes at the top
            final String topStoriesTag = Interest.TOP_STORIES.getTag(context);
            // Top stories is added whether or not the user selected it; the null check stops a
            // second copy when the recovery path has kept the existing one.
            if (topCard == null) {
                addInterestContentCard(topStoriesTag, numCategories);
            }

            // Re-add the profile prompt card
            removeProfilePromptCard();
            // Removing and re-adding places the profile prompt after the cards already present,
            // just below top stories in a fresh build.
            addProfilePromptCard();

            // Stale YouTube and Taboola cards are cleared before new instances are added, because
            // neither is tracked in contentCards.
            removeNonInterestContentCards();

            // If we should show the Youtube Popular Videos card, add it
            if (PopularVideosManager.getInstance().shouldShowCard()) {
                addChild(new RecommendedYoutubeHomePageCard(uiDelegate, activity));
            }

            // If we should show the Taboola Native Premium Content card, add it
            if (TaboolaManager.shouldShowPremiumContent()) {
                addChild(new TaboolaPremiumHomePageCard(uiDelegate));
            }

            // If we should show a native ad card, add it
            if (ExperimentManager.getExperimentVariant("native_large_ad_ff") == 1) {
                NativeAdHomePageCard nativeAdHomePageCard = new NativeAdHomePageCard(uiDelegate, activity);
                // Tracking the native ad card lets the callback rebuild remove it, and lets the
                // recovery path drop it.
                contentCards.add(nativeAdHomePageCard);
                addChild(nativeAdHomePageCard);
            }

            // Top Stories is handled above; sort the other content cards so that
            // their order will always be the same
            if (userInterestsTags.contains(topStoriesTag)) {
                // This changes the set passed in, which in the callback path is the HashSet copy.
                userInterestsTags.remove(topStoriesTag);
            }

            List<String> listCategories = new ArrayList<>();
            listCategories.addAll(userInterestsTags);
            sortContentList(listCategories);

            for (String category : listCategories) {
                addInterestContentCard(category, numCategories);
            }

            if (isPromptCardAdded()) {
                removePromptCard();
            }

            // getPromptCard creates and registers a new prompt, which is added last among the
            // cards added here.
            getPromptCard();
            addChild(contentPromptCard);

            // This runs after every card and its observer exist, so they receive the resulting
            // update callbacks.
            InterestsContentHelper.getInstance().getInterestContent();
        }
    }

    private void removeNonInterestContentCards() {
        List<TreeNode> toRemove = new ArrayList<>();
        Class<TaboolaPremiumHomePageCard> taboolaClass = TaboolaPremiumHomePageCard.class;
        Class<RecommendedYoutubeHomePageCard> youtubeClass = RecommendedYoutubeHomePageCard.class;

        for (TreeNode child : getChildren()) {
            // isAssignableFrom also matches subclasses of either card type.
            if (taboolaClass.isAssignableFrom(child.getClass())) {
                toRemove.add(child);
            }
            if (youtubeClass.isAssignableFrom(child.getClass())) {
                toRemove.add(child);
            }
        }

        for (TreeNode child : toRemove) {
            removeChild(child);
        }
    }

    /**
     * Adds the Profile Data Prompt card
     */
    private void addProfilePromptCard() {
        if (profilePromptCard == null) {
            profilePromptCard = new ProfileDataPromptCard(uiDelegate);
        }

        addChild(profilePromptCard);
    }

    private void removeProfilePromptCard() {
        // The card is removed only when the node reports an index for it, so a prompt that is not
        // a child is skipped.
        if(profilePromptCard != null && getChildIndex(profilePromptCard) >= 0 &&
                getChildIndex(profilePromptCard) <= getItemCount()){
            removeChild(profilePromptCard);
        }
    }

    private void getPromptCard() {
        // Despite its name this always creates and registers a new card, and the caller must add
        // it as a child.
        contentPromptCard = new ContentPromptCard(uiDelegate);
        InterestsContentHelper.registerDataObserver(contentPromptCard);
    }

    private void removePromptCard() {
        if (isPromptCardAdded()) {
            removeChild(contentPromptCard);
            InterestsContentHelper.unregisterDataObserver(contentPromptCard);
        }
    }

    private boolean isPromptCardAdded() {
        // The prompt counts as added only when its index falls within the node's item count.
        return contentPromptCard != null && getChildIndex(contentPromptCard) >= 0 &&
                getChildIndex(contentPromptCard) < getItemCount();
    }

    private void addInterestContentCard(String category, int numCategoriesToDisplay) {
        Log.d(TAG, "Adding card: " + category);

        // The card registers its own data observer in its constructor.
        InterestsContentHomePageCard interestsContentHomePageCard = new InterestsContentHomePageCard(uiDelegate, category, numCategoriesToDisplay);
        contentCards.add(interestsContentHomePageCard);
        addChild(interestsContentHomePageCard);

        String topCardTag = Interest.TOP_STORIES.getTag(ContextUtils.getApplicationContext());
        if (category.equals(topCardTag)) {
            topCard = interestsContentHomePageCard;
        }
    }

    @Override
    public void onInterestsUpdated() {
    }

    @Override
    public void onInterestsFailedToUpdate() {
        // We are safe to ignore this here
    }

    @Override
    public void onSingleInterestCategoryChanged(String tag, boolean removed, int numCategoriesRemaining) {
        // Handled in onInterestsCategoriesChanged(...)
    }

    @Override
    public void onInterestsCategoriesChanged(List<String> categoryTags) {
        Log.d(TAG, "Categories changed: " + categoryTags);

        // The variant is read when the callback fires, so a variant of 0 at that moment leaves the
        // existing cards untouched.
        final int variant = InterestsContentHelper.getExperimentVariant();

        if (variant != 0) {
            // Posted so that children are removed and added only on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addInterestContentCardsFromCallback(
                            new HashSet<>(categoryTags),
                            variant,
                            true
                    );
                }
            });
        }
    }

    private void sortContentList(List<String> listCategories) {
        Context context = ContextUtils.getApplicationContext();
        final String videosTag = Interest.VIDEOS.getTag(context);
        // Seeding with the device id's hash makes the shuffle repeatable for the same id and input
        // order, e.g. the same three tags in the same order always produce the same shuffled
        // order.
        Collections.shuffle(listCategories, new Random(DeviceIdHelper.getDeviceId().hashCode()));

        // Videos should always be displayed at the bottom of the feed
        if (listCategories.contains(videosTag)) {
            // Example: [Videos, Sports, Tech] may shuffle to [Sports, Videos, Tech], and moving
            // Videos gives [Sports, Tech, Videos].
            listCategories.remove(videosTag);
            listCategories.add(videosTag);
        }
    }

    private void addInterestContentCardsFromCallback(final Set<String> userInterestsTags,
                                                     final int variant,
                                                     final boolean retry) {
        // The loop works on a copy because contentCards is modified inside it.
        List<NewsCard> clone = new ArrayList<>(contentCards);

        removePromptCard();
        removeProfilePromptCard();

        for (NewsCard card: clone) {
            Log.d(TAG, "Removing card: " + card.getCategory());

            try {
                // The card leaves the node only if it is a child, but it is dropped from
                // contentCards either way.
                if (getChildIndex(card) != -1) {
                    removeChild(card);

                    if (topCard == card) {
                        topCard = null;
                    }
                }

                contentCards.remove(card);
            } catch (IllegalStateException exception) {
                // A first failure posts one retry with retry set to false; a second failure is
                // logged and the rebuild is abandoned, leaving whatever cards remain.
                if (retry) {
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addInterestContentCardsFromCallback(userInterestsTags, variant, false);
                        }
                    });
                } else {
                    FabricHelper.logException(exception);
                }

                return;
            }
        }

        try {
            addInterestContentCards(variant, userInterestsTags);
        } catch (IllegalStateException e) {
            // If the build throws, the posted recovery keeps the cards still tracked, drops native
            // ad cards and adds only the categories that are missing.
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Num cards: " + contentCards.size());

                    for (NewsCard card: new ArrayList<>(contentCards)) {
                        if (card instanceof NativeAdHomePageCard) {
                            if (getChildIndex(card) != -1) {
                                removeChild(card);
                            }
                            contentCards.remove(card);
                            continue;
                        }

                        Log.d(TAG, "Not readding:" + card.getCategory());

                        // Example: with tags {A, B, C} and card B still tracked, B is removed from
                        // the set so only A and C are added.
                        userInterestsTags.remove(card.getCategory());

                        final String topCardTag = Interest.TOP_STORIES.getTag(ContextUtils.getApplicationContext());
                        // Restoring topCard stops the build from adding a second top stories card.
                        if (card.getCategory().equals(topCardTag)) {
                            topCard = card;
                        }
                    }

                    addInterestContentCards(variant, userInterestsTags);
                }
            });
        }
    }
}
