/*
 * Shows up to six popular videos on the new tab page, reusing the interests-content card layout.
 * Whether items appear in a two-column grid or a vertical list is read from PopularVideosManager
 * once, at construction. setContent parses the manager's JSON array into shuffled feed entries and
 * then calls updateContent. updateContent trims the entries to six, or fills six loading
 * placeholders when there are none. Each bind builds a fresh adapter and counts a view. A tap
 * counts a click with the video's id and opens its link through the UI delegate's navigation
 * delegate.
 */
package com.alrarel.browser.ntp.cards.recommendedvideos;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PopularVideosManager;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.alrarel.browser.models.content.LoadingContentFeedEntry;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.alrarel.browser.ntp.cards.interestscontent.InterestsContentAdapter;
import com.alrarel.browser.utilities.LocaleHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedYoutubeCardViewHolder extends AlraRelGapCardViewHolder
        implements InterestsContentAdapter.InterestAdapterCallbacks {
    private static final String TAG = RecommendedYoutubeCardViewHolder.class.getSimpleName();

    /**
     * Column count of the grid, used only when the video layout is active.
     */
    private static final int NUM_COLUMNS_VIDEO = 2;
    /**
     * Upper bound on the entries shown, and the number of loading placeholders.
     */
    private static final int NUM_OF_VIDEOS_TO_SHOW = 6;

    private static final String ID = "id";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final String TITLE  = "title";
    private static final String URL = "url";
    private static final String PUBLISHED_AT = "published_at";
    private static final String SOURCE = "YouTube";
    /**
     * Matches timestamps with milliseconds and a literal trailing Z. Because Z is quoted, the
     * formatter is set to UTC explicitly so that times are not read in the device's zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final SuggestionsUiDelegate uiDelegate;

    private Activity activity;

    /**
     * Replaced on every bind by initializeCard.
     */
    private InterestsContentAdapter adapter;
    /**
     * Null until setContent runs. A null or empty list makes updateContent show placeholders
     * instead.
     */
    private List<ContentFeedEntry> contents;
    /**
     * Fixed for this holder's lifetime; it chooses both the item layout and the layout manager.
     */
    private boolean isVideo;

    public RecommendedYoutubeCardViewHolder(NewTabPageRecyclerView recyclerView,
                                 UiConfig uiConfig,
                                 SuggestionsUiDelegate uiDelegate,
                                 ContextMenuManager contextMenuManager,
                                 Activity activity) {
        super(R.layout.new_tab_page_interest_contents,
                recyclerView, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
        this.activity = activity;
        this.isVideo = PopularVideosManager.isGridLayout();
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // The adapter must exist before updateContent, which pushes the entries into it.
        initializeCard();

        updateContent();
    }

    private void initializeCard() {
        Context context = itemView.getContext();
        // Built from the contents already held, so a rebind after setContent shows the last parsed
        // videos straight away.
        adapter = new InterestsContentAdapter(
                context, contents,
                isVideo ? R.layout.new_tab_page_interest_content_video : R.layout.new_tab_page_interest_content,
                this, isVideo);

        RecyclerView interestsContentList = (
                RecyclerView) itemView.findViewById(R.id.homepage_card_interests_content_list);
        // The grid uses two columns; otherwise items stack vertically and do not reverse.
        if (isVideo) {
            interestsContentList.setLayoutManager(
                    new GridLayoutManager(context, NUM_COLUMNS_VIDEO));
        } else {
            interestsContentList.setLayoutManager(
                    new LinearLayoutManager(context,
                            LinearLayoutManager.VERTICAL, false));
        }
        interestsContentList.setAdapter(adapter);

        // Hide category interest spinner menu
        itemView.findViewById(R.id.interest_content_category_spinner_menu).setVisibility(View.GONE);
        // Hide the see more button
        itemView.findViewById(R.id.interest_content_see_more_button).setVisibility(View.GONE);

        // Counted on every bind, not once per holder.
        CounterClient.count(TrackingStrings.RECOMMENDED_YOUTUBE_VIDEO.value(), TrackingStrings.VIEW.value());
    }

    /**
     * Update the UI with the latest data.
     */
    public void updateContent() {
        Context context = itemView.getContext();

        // Set the category icon
        ImageView categoryIcon = (ImageView) itemView.findViewById(R.id.interest_content_category_logo);
        int categoryIconDrawable = Interest.VIDEOS.getIconId();
        // A resource id of 0 is not a valid drawable, so the icon is left unchanged in that case.
        if (categoryIconDrawable != 0) {
            Drawable icon = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), categoryIconDrawable);
            categoryIcon.setImageDrawable(icon);
        }

        TextView categoryTitle = (TextView) itemView.findViewById(R.id.interest_content_category_title);
        categoryTitle.setText(Interest.VIDEOS.getViewString(context));

        // For example, 10 entries are cut to the first 6, and 4 stay as 4. The result is a view of
        // the previous list.
        if (contents != null && contents.size() > 0 ) {
            contents = contents.subList(0, Math.min(contents.size(), NUM_OF_VIDEOS_TO_SHOW));
        } else {
            // Covers both a null list and an empty one, which happens when every JSON item failed
            // to parse.
            contents = new ArrayList<>();
            for (int i=0; i<NUM_OF_VIDEOS_TO_SHOW; i++){
                contents.add(new LoadingContentFeedEntry());
            }

        }

        // The adapter's data is replaced and fully redrawn, because item positions may all have
        // changed.
        adapter.setInterestContents(contents);
        adapter.notifyDataSetChanged();
    }

    public void setContent() {
        // Reads the manager's current cache. A null array leaves contents null, so loading
        // placeholders are shown.
        JSONArray popular = PopularVideosManager.getInstance().getPopularVideos();
        List<ContentFeedEntry> contents = null;
        if (popular != null) {
            contents = new ArrayList<>();
            // Built once per call and reused for every item; the system locale is passed for
            // formatting rules.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT,
                    LocaleHelper.getSystemLocale());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Each item is parsed on its own. A missing key or an unparseable date skips only that
            // item.
            for (int i=0; i<popular.length(); i++) {
                try {
                    JSONObject videoItem = popular.getJSONObject(i);
                    String uuid = videoItem.getString(ID);
                    String image = videoItem.getString(THUMBNAIL_URL);
                    String title = videoItem.getString(TITLE);
                    String link = videoItem.getString(URL);
                    String publishedAt = videoItem.getString(PUBLISHED_AT);
                    Date date = dateFormat.parse(publishedAt);
                    // Only the id, title, image, publish time in epoch milliseconds, link and a
                    // fixed source label are filled; the other fields are null.
                    ContentFeedEntry contentFeedEntry = new ContentFeedEntry(uuid, null, null, title, null, image,
                            date.getTime(), link, SOURCE);
                    contents.add(contentFeedEntry);
                } catch (JSONException | ParseException e) {}
            }
            // The order varies on every call, so repeated updates show the same videos in a
            // different order.
            Collections.shuffle(contents);
        }
        // Stored before updateContent, which trims it or swaps in placeholders.
        this.contents = contents;
        updateContent();
    }
    /**
     * The URL is wrapped with fixed load parameters and handed to the delegate's navigation
     * delegate.
     */
    private void openUrl(String url) {
        LoadUrlParams loadUrlParams = new LoadUrlParams(url, 0);
        uiDelegate.getNavigationDelegate().openUrl(
                1, loadUrlParams);
    }

    @Override
    public void onInterestClicked(ContentFeedEntry content) {
        // The click is counted with the video id before navigating.
        CounterClient.count(TrackingStrings.RECOMMENDED_YOUTUBE_VIDEO.value(), TrackingStrings.CLICK.value(),
                content.getUuid());

        openUrl(content.getLink());
    }
}
