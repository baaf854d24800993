/*
 * Fetches trending search queries from the server on a network thread, stores them as JSON in
 * shared preferences, and builds shuffled, indexed TrendingSearch items from that cache, either as
 * a list for a given display location or as a single banner item. A fetch starts only when
 * RegistrationHelper reports the app as registered. The atomic loading flag lets one fetch run at
 * a time and is cleared in a finally block. After a successful fetch the cache is written first,
 * then a banner item is picked, then each registered observer is told, so observers that reread
 * the cache see the new data.
 */
package com.alrarel.browser.managers;

import android.content.Context;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.search.TrendingSearchesRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.search.TrendingSearch;
import com.alrarel.browser.models.search.TrendingSearchQueries;
import com.alrarel.browser.models.search.TrendingSearches;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.ObserverList;
import org.json.JSONObject;

public class TrendingSearchManager {
    private static final String TAG = TrendingSearchManager.class.getSimpleName();

    /**
     * Set from false to true when a blocking load starts and reset by cleanup, so a second load
     * that begins while one is running returns at once instead of sending another request.
     */
    private static volatile AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Registration and removal synchronize on this list itself, so observers can be added or
     * removed from any thread.
     */
    private static final ObserverList<TrendingSearchDataObserver> dataObservers = new ObserverList<TrendingSearchDataObserver>();

    /**
     * Last banner pick, null until queries with at least one entry have been seen; it is replaced
     * after each successful fetch and on each getTrendingSearchForBanner call that finds loaded,
     * non-empty queries.
     */
    private static TrendingSearch bannerTrendingSearch = null;


    /**
     * Maps each tracked user action to the counter label sent by trackEvent.
     */
    public enum Event {

        CLICK(TrackingStrings.TRENDING_SEARCH_CLICK),
        VIEW(TrackingStrings.TRENDING_SEARCH_VIEW);

        private TrackingStrings label;

        Event(TrackingStrings label) {
            this.label = label;
        }

        public TrackingStrings getLabel() {
            return this.label;
        }
    }

    public interface TrendingSearchDataObserver {
        public void onTrendingSearchDataUpdated();
    }

    public static void registerDataObserver(TrendingSearchDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.addObserver(observer);
        }
    }

    public static void unregisterDataObserver(TrendingSearchDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.removeObserver(observer);
        }
    }

    /**
     * After removal, getCachedTrendingSearches passes null JSON to TrendingSearchQueries, and
     * callers then decide from isLoaded or needsRefresh whether to fetch again.
     */
    public static void clearCache() {
        SharedPrefs.remove("trending_searches");
    }

    /**
     * Does nothing when there is no application context, no queries object, or no JSON from
     * toJSON, so the previously cached value stays in place.
     */
    private static void cacheTrendingSearchQueries(TrendingSearchQueries trendingSearchQueries) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            return;
        }

        if (trendingSearchQueries != null) {
            JSONObject jsonObject = trendingSearchQueries.toJSON();
            if (jsonObject != null) {
                SharedPrefs.putString("trending_searches", jsonObject.toString());
            }
        }
    }

    /**
     * Returns immediately; the request and all its side effects happen later on the network
     * thread.
     */
    private static void doloadTrendingSearchQueriesAsync() {
        Log.d(TAG, "creating runnable for background thread");
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "doloadTrendingSearchQueriesAsync calling  doLoadTrendingSearchQueriesBlocking");
                doLoadTrendingSearchQueriesBlocking();
            }
        });
    }

    private static void doLoadTrendingSearchQueriesBlocking() {
        Log.d(TAG, "doLoadTrendingSearchQueriesBlocking: loading = " + loading.get());

        // The compare-and-set is atomic, so of two threads that reach this point together only one
        // gets past it.
        if (!loading.compareAndSet(false, true)) {
            Log.d(TAG, "skipping invocation of loadTrendingSearchQueriesImpl");
            return;
        }

        // Resetting in finally matters: if the request threw and the flag stayed true, every later
        // load would be skipped.
        try {
            loadTrendingSearchQueriesImpl();
        } finally {
            cleanup();
        }
    }

    /**
     * Runs the request synchronously on the calling thread. An error response or null queries is
     * only logged, leaving the cache and banner unchanged and notifying no observer.
     */
    private static void loadTrendingSearchQueriesImpl() {
        TrendingSearchesRequest request = ApiClient.doRequest(new TrendingSearchesRequest());
        TrendingSearchesRequest.TrendingSearchResponse response = request.getResponse();
        if (response.hasError()) {
            Log.d(TAG, response.getError().getMessage());
        } else {
            List<String> queries = response.getQueries();
            // check if they are not null
            if (queries == null) {
                Log.d(TAG, "no trending search queries found");
            } else {
                Log.d(TAG, "found " + queries.size() + " trending searches");
                TrendingSearchQueries trendingSearchQueries = new TrendingSearchQueries();
                trendingSearchQueries.setSource(response.getSource());
                trendingSearchQueries.setQueries(queries);
                trendingSearchQueries.setLastUpdated(response.getTimestamp());

                String url = response.getUrl();
                // The search URL is stored after macro substitution, so TrendingSearch items built
                // from the cache receive the already-substituted URL.
                if (MacroHelper.shouldSubstituteMacros()) {
                    url = MacroHelper.populateStaticMacros(url);
                }
                trendingSearchQueries.setSearchUrl(url);

                cacheTrendingSearchQueries(trendingSearchQueries);
                updateTrendingSearchForBanner(trendingSearchQueries);

                for (TrendingSearchDataObserver listener : CollectionUtils.copyUnderLock(dataObservers)) {
                    listener.onTrendingSearchDataUpdated();
                }
            }
        }
    }

    private static void cleanup() {
        loading.set(false);
    }

    /**
     * The last counter argument is viewId when it is not blank according to StringUtils.isBlank,
     * otherwise the current session id; the index sent is the item's position after shuffling.
     */
    public static void trackEvent(TrendingSearch trendingSearch, Event event, String viewId) {
        String sessionId    = SessionUtil.getInstance().getSessionId();

        CounterClient.count(event.getLabel().value(),
                trendingSearch.getQuery(),
                trendingSearch.getDisplayLocation().getLabel(),
                Integer.toString(trendingSearch.getIndex()),
                (!StringUtils.isBlank(viewId) ? viewId : sessionId));
    }

    /**
     * A true result only means a background load was posted, not that data has arrived; false
     * means the app is not registered and nothing was started.
     */
    public static boolean loadTrendingSearches() {
        boolean started = false;
        if (RegistrationHelper.isRegistered()) {
            Log.d(TAG, "calling doloadTrendingSearchQueriesAsync()");
            doloadTrendingSearchQueriesAsync();
            started = true;
        }
        return started;
    }

    /**
     * When nothing is cached the stored value is null and that null is passed to the
     * TrendingSearchQueries constructor, so callers rely on isLoaded rather than on a null check.
     */
    public static TrendingSearchQueries getCachedTrendingSearches() {
        String suggestedSearchJson = SharedPrefs.getString("trending_searches", null);
        return new TrendingSearchQueries(suggestedSearchJson);
    }

    /**
     * A refresh triggered here runs in the background, so this call still builds from the old
     * cache and new data appears only on a later call or via an observer. Returns null when the
     * cache is not loaded or holds no queries.
     */
    public static TrendingSearches getTrendingSearches(TrendingSearches.DisplayLocation displayLocation) {
        TrendingSearches trendingSearches = null;

        TrendingSearchQueries trendingSearchQueries = getCachedTrendingSearches();
        Log.d(TAG, "getTrendingSearches: trendingSearchQueries.isLoaded() : " + trendingSearchQueries.isLoaded());

        if (trendingSearchQueries.needsRefresh()) {
            loadTrendingSearches();
        }

        if (trendingSearchQueries.isLoaded()) {

            // copy the queries so that we don't modify the original list
            List<String> searchQueries = new ArrayList<String>(trendingSearchQueries.getQueries());

            if (!searchQueries.isEmpty()) {
                // shuffle the trending searches
                Random seed = new Random(Clock.getInstance().getTime());
                Collections.shuffle(searchQueries, seed);

                List<TrendingSearch> trendingSearchList = new ArrayList<TrendingSearch>();

                // Indexes follow the shuffled order: queries [a, b, c] shuffled to [c, a, b] yield
                // c at 0, a at 1, b at 2.
                int index = 0;
                String searchBaseUrl = trendingSearchQueries.getSearchUrl();

                for (String q : searchQueries) {
                    trendingSearchList.add(new TrendingSearch(q, index++, displayLocation, searchBaseUrl));
                }
                if (!trendingSearchList.isEmpty()) {
                    trendingSearches = new TrendingSearches(trendingSearchList, displayLocation, trendingSearchQueries.getSource());
                }
            }
        }
        return trendingSearches;
    }

    /**
     * If the cache is not loaded, this starts a background load and returns empty. If it is loaded
     * and not empty, it picks a fresh random banner item and returns it. A loaded but empty cache
     * returns empty without loading.
     */
    public static Optional<TrendingSearch> getTrendingSearchForBanner(boolean forceShuffle) {

        Optional<TrendingSearch> trendingSearch = Optional.empty();

        TrendingSearchQueries trendingSearchQueries = getCachedTrendingSearches();

        if (!trendingSearchQueries.isLoaded()) {
            loadTrendingSearches();
        } else if (!trendingSearchQueries.isEmpty()) {
            updateTrendingSearchForBanner(trendingSearchQueries);
            trendingSearch = Optional.of(bannerTrendingSearch);
        }

        return trendingSearch;
    }

    public static Optional<TrendingSearch> getTrendingSearchForBanner() {
        return getTrendingSearchForBanner(false);
    }

    /**
     * Uses an unseeded Random, so the pick differs from call to call. The chosen item always gets
     * index 0 and the BANNER location, and an empty list leaves the previous banner pick
     * untouched.
     */
    private static void updateTrendingSearchForBanner(TrendingSearchQueries trendingSearchQueries) {
        List<String> searchQueries = new ArrayList<String>(trendingSearchQueries.getQueries());
        String searchBaseUrl = trendingSearchQueries.getSearchUrl();

        // regardless of whether force shuffle or not, always shuffle the list
        Random seed = new Random();
        Collections.shuffle(searchQueries, seed);

        // always take the first element after the shuffle
        if (!searchQueries.isEmpty()) {
            bannerTrendingSearch = new TrendingSearch(searchQueries.get(0), 0, TrendingSearches.DisplayLocation.BANNER, searchBaseUrl);
        }
    }
}
