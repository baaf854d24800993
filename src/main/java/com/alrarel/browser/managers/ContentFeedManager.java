package com.alrarel.browser.managers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alrarel.browser.contentfeed.event.ContentRepositoryResetEvent;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.contentfeed.repository.ContentFeedRepository;
import com.alrarel.browser.contentfeed.repository.DailyHuntNewsRepository;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The new tab page's blended content feed: the server's card feed (ContentFeedRepository) with
 * DailyHunt news stories (DailyHuntNewsRepository) filling its news cards. DailyHunt serves India,
 * so the feed is on for registered users there.
 */
public class ContentFeedManager {
    private static final String TAG = ContentFeedManager.class.getSimpleName();

    private static volatile ContentFeedManager instance;

    private final ContentFeedRepository contentFeedRepository = new ContentFeedRepository();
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
     * The cached first page at once, if there is one; a sync starts in the background when the
     * cache is old.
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
