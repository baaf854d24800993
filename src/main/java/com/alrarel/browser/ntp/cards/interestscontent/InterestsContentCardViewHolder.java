/*
 * Drives one interest-category card on the new tab page. It holds the category's feed entries,
 * trims them or pads them with placeholders to a per-category item count, and feeds them to an
 * InterestsContentAdapter shown as a vertical list or, for the video category, as a two-column
 * grid. setContent must run before onBindViewHolder, because binding rebuilds the adapter from the
 * stored entries and category. View counts fire for every held entry when a downward scroll makes
 * this card the last visible row, and again on browser resume if the card is on screen. Taps on
 * entries, the see-more button and the overflow menu record counts and open URLs or a dialog
 * through the suggestions UI delegate.
 */
package com.alrarel.browser.ntp.cards.interestscontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.ContentOverflowDialog;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.events.BrowserResumeEvent;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.alrarel.browser.models.content.LoadingContentFeedEntry;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.alrarel.browser.utilities.InstanceIDHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InterestsContentCardViewHolder extends AlraRelGapCardViewHolder implements
        InterestsContentAdapter.InterestAdapterCallbacks {
    private static final String TAG = InterestsContentCardViewHolder.class.getSimpleName();
    private static final int NUM_COLUMNS_VIDEO = 2;
    /**
     * Subscribers get the LOW count and everyone else the HIGH count; video cards use their own
     * LOW/HIGH pair.
     */
    private static final int NUM_ITEMS_TO_SHOW_HIGH = 6;
    private static final int NUM_ITEMS_TO_SHOW_LOW = 3;
    private static final int NUM_ITEMS_TO_SHOW_HIGH_VIDEO = 8;
    private static final int NUM_ITEMS_TO_SHOW_LOW_VIDEO = 4;
    private static final String SEE_MORE_URL = "https://news.example";

    /**
     * Set only by setContent, from the category tag; it chooses the layout manager, the adapter's
     * row layout and which item counts apply.
     */
    private boolean isVideo = false;

    /**
     * Entries held by the card; after updateContent this is either a leading sublist of the source
     * list or a list of loading placeholders.
     */
    private List<ContentFeedEntry> contents;
    private String category;
    private int numItemsToShow;

    private InterestsContentAdapter adapter;

    /**
     * Last-visible row position seen by the scroll listener; -1 means none yet, so the first
     * downward scroll always counts as a change.
     */
    private int previousLastVisibleItem = -1;

    private final SuggestionsUiDelegate uiDelegate;
    /**
     * May be null; the overflow menu then does nothing.
     */
    private Activity activity;

    public InterestsContentCardViewHolder(NewTabPageRecyclerView recyclerView, UiConfig config,
            SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager,
            Activity activity) {
        super(R.layout.new_tab_page_interest_contents, recyclerView, config, contextMenuManager);

        this.uiDelegate = uiDelegate;
        this.activity = activity;

        // Listens on the outer new-tab-page list, not on this card's nested list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // only count when user is scrolling down,
                // otherwise they have to scroll to bottom
                // before another count happens
                if (dy < 0) {
                    // number is negative if reverse scroll lookup is happening
                } else {
                    LinearLayoutManager linearLayoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    // in order to get the last visible item in the recyclerview
                    // use the layout manager (Linear/Gridlayout manager)
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // This card's position in the outer list, to be compared with the last visible
                    // row.
                    int myPosition = linearLayoutManager.getPosition(itemView);
                    // only count once per scroll
                    if (lastVisibleItem == previousLastVisibleItem) {
                    } else {
                        // if a scroll is detected and the last visible item is this one
                        // then it can probably be counted as seen
                        previousLastVisibleItem = lastVisibleItem;
                        // Example: a scroll makes rows 2 to 5 visible and this card is row 5, so
                        // lastVisibleItem changes to 5, matches, and the count fires once. Later
                        // scroll events that keep row 5 last fire nothing more.
                        if (lastVisibleItem == myPosition) {
                            fireViewCounter();
                        }
                    }
                }
            }
        });

        //This will set the view counter when the browser is resumed and the card is visible on the NTP
        //It will use fireViewCounter method which will perform counting accordingly.
        new InterestContentCardEventReceiver(this);
    }

    /**
     * Fires a view counter for each content entry
     */
    protected void fireViewCounter() {
        // Sends one count for each held entry, tagged with the category and this card's index in
        // the outer list, with the entry uuid as the last value.
        for (ContentFeedEntry content : contents) {
            CounterClient.count(
                    TrackingStrings.CONTENT.value(), category,
                    TrackingStrings.VIEW.value(), String.valueOf(getCardIndex()), content.getUuid());
        }
    }

    /**
     * Picks the count from the video flag and subscriber state: a non-video card shows 3 for a
     * subscriber and 6 otherwise, a video card 4 or 8. When updateContent is true and the count
     * differs from the number of entries held, it refetches the category from
     * InterestsContentHelper and rebuilds the card; if the helper has nothing, the card is left as
     * it is.
     */
    public void updateNumItemsToShow(boolean isSubscriber, boolean updateContent) {
        if (isVideo) {
            numItemsToShow = isSubscriber ? NUM_ITEMS_TO_SHOW_LOW_VIDEO : NUM_ITEMS_TO_SHOW_HIGH_VIDEO;
        } else {
            numItemsToShow = isSubscriber ? NUM_ITEMS_TO_SHOW_LOW : NUM_ITEMS_TO_SHOW_HIGH;
        }

        // if we need to update the card and the total number to show is
        // different than current number to show
        if (updateContent && numItemsToShow != contents.size()) {
            // A refetch is needed, not a re-trim, because contents may already be cut down to the
            // old, smaller count.
            Optional<List<ContentFeedEntry>> contentsOptional = InterestsContentHelper.getInstance()
                    .getInterestContent(category);
            if (contentsOptional.isPresent()) {
                this.contents = contentsOptional.get();
                updateContent();
            }
        }
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    /**
     * Each bind builds a fresh adapter and layout manager and then fills them, so a recycled card
     * picks up its current category and entries.
     */
    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        initializeCard();

        updateContent();
    }

    /**
     * Needs contents and isVideo from setContent; the click listeners are set again on every bind.
     */
    private void initializeCard() {
        Context context = itemView.getContext();
        this.adapter = new InterestsContentAdapter(context, contents,
                isVideo ? R.layout.new_tab_page_interest_content_video : R.layout.new_tab_page_interest_content,
                this, isVideo);

        RecyclerView interestsContentList = (RecyclerView) itemView.findViewById(R.id.homepage_card_interests_content_list);
        if(isVideo) {
            interestsContentList.setLayoutManager(new GridLayoutManager(context, NUM_COLUMNS_VIDEO));
        } else {
            interestsContentList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        }
        interestsContentList.setAdapter(adapter);

        final ImageView overflowMenuButton = (ImageView) itemView.findViewById(R.id.interest_content_category_spinner_menu);
        overflowMenuButton.setColorFilter(ContextCompat.getColor(itemView.getContext(),
                        R.color.mb_gray_medium));
        overflowMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterestsContentCardViewHolder.this.onCardOverflowOptionsClicked();
            }
        });

        itemView.findViewById(R.id.interest_content_see_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterestsContentCardViewHolder.this.onSeeMoreClick();
            }
        });
    }

    /**
     * Refreshes the header icon and title from the category, then either trims contents to
     * numItemsToShow or, when the list is null or empty, fills it with that many loading
     * placeholders. Example: 10 cached entries with a count of 6 keep entries 0 to 5; an empty
     * list with a count of 4 becomes four placeholders. Requires the adapter created by
     * initializeCard.
     */
    public void updateContent() {
        Context context = itemView.getContext();

        ImageView categoryIcon = (ImageView) itemView.findViewById(R.id.interest_content_category_logo);
        Interest categoryData = Interest.getInterestByTag(category, context);

        int categoryIconDrawable = categoryData.getIconId();
        // Icon id 0 means there is no icon, so the previous drawable is left in place.
        if(categoryIconDrawable != 0) {
            Drawable icon = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), categoryIconDrawable);
            categoryIcon.setImageDrawable(icon);
        }

        TextView headerTitle = (TextView) itemView.findViewById(R.id.interest_content_category_title);
        headerTitle.setText(categoryData.getViewString(context));

        if(contents != null && contents.size() > 0) {
            // subList returns a view backed by the source list; min keeps a shorter list whole.
            contents = contents.subList(0, Math.min(contents.size(), numItemsToShow));
        } else {
            // fill the card with loading placeholders
            contents = new ArrayList<>();
            for(int i = 0; i < numItemsToShow; ++i) {
                contents.add(new LoadingContentFeedEntry());
            }
        }
        adapter.setInterestContents(contents);
        // A whole-list refresh is used because both the length and the kind of entries may change.
        adapter.notifyDataSetChanged();
    }
    /**
     * The click count passes the entry uuid and then the card index as its last two values, then
     * opens the entry's link.
     */
    @Override
    public void onInterestClicked(ContentFeedEntry entry) {
        CounterClient.count(TrackingStrings.CONTENT.value(),
                category, TrackingStrings.CLICK.value(),
                entry.getUuid(),
                String.valueOf(getCardIndex()));
        openUrl(entry.getLink());
    }

    /**
     * Counted as a click with the see-more marker where an entry uuid would go, then opens the
     * see-more page for this category.
     */
    private void onSeeMoreClick() {
        CounterClient.count(TrackingStrings.CONTENT.value(),
                category, TrackingStrings.CLICK.value(),
                TrackingStrings.SEE_MORE.value(),
                String.valueOf(getCardIndex()));
        openUrl(buildSeeMoreURL(category));
    }

    /**
     * Builds the see-more URL by appending, in order: the active category, one tabs[] entry per
     * selected interest, one languages[] entry per saved language, country only when it is
     * non-empty, and then hardware id, instance id and app version. Repeated parameters follow
     * each set's iteration order. Example: active "news" with tags {sports}, languages {en} and no
     * country gives
     * base?active=news&tabs[]=sports&languages[]=en&hardwareId=…&instanceId=…&appVersion=….
     */
    public static String buildSeeMoreURL(String active) {
        StringBuilder builder = new StringBuilder();
        builder.append(SEE_MORE_URL).append("?active=").append(active);

        // Add selected interests
        Set<String> selected = InterestsContentHelper.getUserSelectedInterestTags();
        for (String tag : selected) {
            builder.append("&tabs[]=").append(tag);
        }

        // Add saved languages
        Set<String> languages = InterestsContentHelper.getSavedContentLanguages();
        for (String tag : languages) {
            builder.append("&languages[]=").append(tag);
        }

        // Add country, if available
        String country = LocaleHelper.getCountry();
        if (!TextUtils.isEmpty(country)) {
            builder.append("&country=").append(country);
        }

        // Tack on hardwareId, instanceId, appVersion
        builder.append("&hardwareId=").append(DeviceIdHelper.getDeviceId())
                .append("&instanceId=").append(InstanceIDHelper.getInstanceID())
                .append("&appVersion=").append(1115);

        return builder.toString();
    }

    private void openUrl(String url) {
        final LoadUrlParams loadUrlParams = new LoadUrlParams(url, 0);
        uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
    }

    /**
     * Shows the overflow dialog for this category through DialogManager; it is skipped when no
     * activity was supplied.
     */
    private void onCardOverflowOptionsClicked() {
        if(activity != null) {
            ContentOverflowDialog dialog = new ContentOverflowDialog();
            dialog.setCategory(category);
            dialog.setUiDelegate(uiDelegate);
            DialogManager.showDialog(activity, dialog);
        }
    }

    /**
     * Set the content for this viewholder, should be done before #onBindViewHolder
     *
     * @param contentFeedEntries
     * @param category
     */
    public void setContent(List<ContentFeedEntry> contentFeedEntries, String category, boolean isSubscriber) {
        // A null list becomes an empty list, so the size checks in updateNumItemsToShow and
        // updateContent can rely on a non-null list.
        this.contents = contentFeedEntries != null ? contentFeedEntries : new ArrayList<ContentFeedEntry>();
        this.category = category;
        // category must be non-null, because equals is called on it; a match with the VIDEOS tag
        // resolved against the application context switches the card to video mode.
        this.isVideo = category.equals(Interest.VIDEOS.getTag(ContextUtils.getApplicationContext()));
        // false only sets the count here; onBindViewHolder applies it later through updateContent.
        updateNumItemsToShow(isSubscriber, false);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Returns 0 when the card is not attached to a RecyclerView; otherwise returns
     * getChildAdapterPosition, which is NO_POSITION (-1) if the view is not a tracked child.
     */
    private int getCardIndex() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) return 0;
        return recyclerView.getChildAdapterPosition(itemView);
    }

    /**
     * This class will subscribe to and receive events from the Event Bus so we can fire a
     * view counter once the browser is resumed.
     */
    private static class InterestContentCardEventReceiver {

        /**
         * A weak reference, so the global EventBus registration does not keep the card alive; once
         * the card is collected, the receiver unregisters itself on the next event.
         */
        private WeakReference<InterestsContentCardViewHolder> holderWeakReference;

        InterestContentCardEventReceiver(InterestsContentCardViewHolder holder) {
            holderWeakReference = new WeakReference<>(holder);
            EventBus.getDefault().register(this);
        }

        /**
         * Delivered on the main thread, where the layout manager's positions can be read.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBrowserResume(BrowserResumeEvent event) {
            Optional<InterestsContentCardViewHolder> holderOptional = getViewHolder();
            if (holderOptional.isPresent()) {
                InterestsContentCardViewHolder holder = holderOptional.get();
                RecyclerView recyclerView = holder.getRecyclerView();
                LinearLayoutManager linearLayoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The count fires only when this card lies within the visible range, for example
                // rows 3 to 7 visible with the card at row 5.
                int myPosition = linearLayoutManager.getPosition(holder.getItemView());

                //This logic will ensure that onResume the card for this particular ViewHolder
                // is displayed to the user on the screen and if so then the view counter can be set.
                if (myPosition >= firstVisibleItem && myPosition <= lastVisibleItem) {
                    holder.fireViewCounter();
                }
            }
        }

        /**
         * Returns the card if it is still reachable; otherwise unregisters this receiver from the
         * bus and returns empty, so no further events arrive.
         */
        private Optional<InterestsContentCardViewHolder> getViewHolder() {
            Optional<InterestsContentCardViewHolder> optional;
            InterestsContentCardViewHolder holder = holderWeakReference.get();
            if (holder == null) {
                EventBus.getDefault().unregister(this);
                optional = Optional.empty();
            } else {
                optional = Optional.of(holder);
            }
            return optional;
        }
    }
}
