package com.alrarel.browser.managers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alrarel.browser.api.blendedcontentfeed.GetContentFeedRequest;
import com.alrarel.browser.contentfeed.event.ContentRepositoryResetEvent;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.contentfeed.repository.ContentFeedRepository;
import com.alrarel.browser.contentfeed.repository.DailyHuntNewsRepository;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new tab page's blended content feed: the server's card feed (ContentFeedRepository) with
 * DailyHunt news stories (DailyHuntNewsRepository) filling its news cards. DailyHunt serves India,
 * so the feed is on for registered users there.
 */
public class ContentFeedManager {
    private static final String TAG = ContentFeedManager.class.getSimpleName();

    private static volatile ContentFeedManager instance;

    /**
     * The repository caches the first page; each later page's entries are added to that cache, so
     * a new tab page built again (e.g. on Back) gets every card the feed had loaded and its scroll
     * position can be restored.
     */
    private final ContentFeedRepository contentFeedRepository = new ContentFeedRepository() {
        @Override
        public void handleContentFeedResponse(boolean append,
                GetContentFeedRequest.GetContentFeedResponse response) {
            super.handleContentFeedResponse(append, response);
            String cached = retrieveContentFeedRawJSON();
            if (!append || cached == null) return;
            try {
                JSONObject feed = new JSONObject(cached);
                JSONArray entries = new JSONObject(response.getRawResponseData()).getJSONArray(FEED_ENTRIES);
                for (int i = 0; i < entries.length(); i++) {
                    feed.getJSONArray(FEED_ENTRIES).put(entries.get(i));
                }
                storeContentFeedRawJSON(feed.toString());
            } catch (JSONException e) {
                Log.w(TAG, "Next page not cached", e);
            }
        }
    };
    private DailyHuntNewsRepository dailyHuntNewsRepository;

    /**
     * Told about every page request of the feed, so cards can show loading, retry and more states.
     */
    public interface FeedRequestObserver {
        default void onAttempt(boolean isFirstPage) {}

        default void onSuccess() {}

        default void onFail() {}

        default void onDailyHuntFail(boolean isFirstPageRequest) {}
    }

    public static ContentFeedManager getInstance() {
        if (instance == null) {
            synchronized (ContentFeedManager.class) {
                if (instance == null) {
                    instance = new ContentFeedManager();
                }
            }
        }
        return instance;
    }

    public boolean isDailyhuntEnabled() {
        return RegistrationHelper.isLoggedIn()
                && LocaleHelper.INDIA_COUNTRY_CODE.equalsIgnoreCase(LocaleHelper.getCountry());
    }

    /**
     * The cached feed at once (the first page and the pages loaded after it), if there is one; a
     * sync starts in the background when the cache is old.
     */
    public Optional<List<ContentFeedCardModel>> getJanaCardModelsFirstPage() {
        return contentFeedRepository.loadFromCache();
    }

    public void loadNextPage() {
        contentFeedRepository.loadNextPage();
    }

    /**
     * Drops what is shown and starts both feeds again from their first page, e.g. after the news
     * language changed.
     */
    public void refreshEverything() {
        EventBus.getDefault().post(new ContentRepositoryResetEvent());
        contentFeedRepository.refreshEverything();
        getDailyHuntNewsRepository().startNewFeed();
    }

    public void invalidateCache() {
        contentFeedRepository.invalidateCache();
    }

    /**
     * Built and filled (from its cache or the first page) on first use.
     */
    public synchronized DailyHuntNewsRepository getDailyHuntNewsRepository() {
        if (dailyHuntNewsRepository == null) {
            dailyHuntNewsRepository = new DailyHuntNewsRepository();
            dailyHuntNewsRepository.initialize();
        }
        return dailyHuntNewsRepository;
    }

    /**
     * The JPEG quality for DailyHunt thumbnails: lower on dense screens, where the images are
     * fetched larger.
     */
    public String getImageQuality(Resources res) {
        int dpi = res.getDisplayMetrics().densityDpi;
        if (dpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return "60";
        } else if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return "70";
        }
        return "80";
    }
}
