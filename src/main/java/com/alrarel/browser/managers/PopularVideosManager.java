/*
 * A lazily created singleton that holds the popular-videos JSON array parsed from SharedPrefs and
 * refreshes it from an unauthenticated request at most every 6 hours. reload checks whether a
 * refresh is due, clears the stored list first for UI updates, schedules the fetch on the network
 * thread and reparses prefs right away. The fetch writes prefs, stores the update time, reparses
 * and notifies observers only for UI updates. A single experiment variant controls both whether
 * the card shows and whether fetching happens.
 */
package com.alrarel.browser.managers;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.popular_videos.PopularVideosRequest;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.CollectionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.Log;
import org.chromium.base.ObserverList;
import org.json.JSONArray;
import org.json.JSONException;

public class PopularVideosManager {

    public interface PopularVideosDataObserver {
        void onVideosUpdated();
        void onVideosFailedToUpdate();
    }

    private static final String TAG = PopularVideosManager.class.getSimpleName();
    /**
     * Register and unregister synchronize on this list; notifications loop over the list that
     * copyUnderLock returns.
     */
    private static final ObserverList<PopularVideosDataObserver> dataObservers = new ObserverList<>();

    public static void registerDataObserver(PopularVideosDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.addObserver(observer);
        }
    }

    public static void unregisterDataObserver(PopularVideosDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.removeObserver(observer);
        }
    }

    public static void notifyObserversDataUpdate() {
        Log.d(TAG, "Popular Videos Updated");
        for (PopularVideosDataObserver observer : CollectionUtils.copyUnderLock(dataObservers)) {
            observer.onVideosUpdated();
        }
    }

    public static void notifyObserversDataUpdateFailed() {
        Log.d(TAG, "Popular Videos Update Failed");
        for (PopularVideosDataObserver observer : CollectionUtils.copyUnderLock(dataObservers)) {
            observer.onVideosFailedToUpdate();
        }
    }

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms.
     */
    private static final long TIME_BETWEEN_UPDATES_MS = 6 * 60 * 60 * 1000; // 6 hours

    /**
     * Read from prefs when the singleton is built, so the 6-hour window survives restarts; 0 makes
     * the first reload due.
     */
    private long lastUpdated = SharedPrefs.getLong("popular_videos_last_updated", 0);

    /**
     * Volatile, so with the double check in getInstance, a thread that sees a non-null value sees
     * a fully built instance.
     */
    private static volatile PopularVideosManager instance;

    /**
     * Static and shared by all callers; compareAndSet in blockingGetPopularVideos lets only one
     * fetch run at a time.
     */
    private static AtomicBoolean isFetching = new AtomicBoolean(false);

    /**
     * Null when nothing is stored; an empty array when the stored text does not parse.
     */
    private JSONArray popularVideos;

    private PopularVideosManager() {
        loadPopularVideosFromPrefs();
    }

    public static PopularVideosManager getInstance() {
        if (instance == null) {
            synchronized (PopularVideosManager.class) {
                if (instance == null) {
                    instance = new PopularVideosManager();
                }
            }
        }

        return instance;
    }

    public boolean shouldShowCard() {
        return isInExperiment() && popularVideos != null && popularVideos.length() > 0;
    }

    public JSONArray getPopularVideos() {
        return this.popularVideos;
    }

    /**
     * Only the stored JSON is cleared for UI updates before the fetch is scheduled. The reparse
     * below runs straight away on the calling thread, so it reflects prefs before the fetch
     * finishes; the fetch reparses again itself.
     */
    public void reload(final boolean isUIUpdate) {
        if (RegistrationHelper.isRegistered()) {
            if (shouldUpdatePopularVideos()) {
                if (isUIUpdate) {
                    setPopularVideosJSON(null);
                }
                updatePopularVideos(isUIUpdate);
            }
            loadPopularVideosFromPrefs();
        }
    }

    public static boolean isGridLayout() {
        // Variant 1 selects the grid layout; any variant above 0 counts as being in the
        // experiment.
        return ExperimentManager.getExperimentVariant("browser_recommended_videos") == 1;
    }

    public static boolean isInExperiment() {
        return ExperimentManager.getExperimentVariant("browser_recommended_videos") > 0;
    }

    private boolean shouldUpdatePopularVideos() {
        return Clock.getInstance().getTime() - this.lastUpdated >= TIME_BETWEEN_UPDATES_MS;
    }

    private void updatePopularVideos(final boolean isUIUpdate) {
        // Checks registration and the experiment again, so reload can go ahead while outside the
        // experiment without any request being made.
        if (RegistrationHelper.isRegistered() && PopularVideosManager.isInExperiment()) {
            ThreadManager.runOnNetworkThread(new Runnable() {
                @Override
                public void run() {
                    blockingGetPopularVideos(isUIUpdate);
                }
            });
        }
    }

    private void loadPopularVideosFromPrefs() {
        String json = getPopularVideosJSON();

        if (StringUtils.isBlank(json)) {
            this.popularVideos = null;
        } else {
            try{
                this.popularVideos = new JSONArray(json);
            } catch (JSONException e) {
                // fall back to an empty list
                this.popularVideos = new JSONArray();
            }
        }
    }

    /**
     * On failure "[]" is stored, so the list becomes an empty array, and lastUpdated is not
     * advanced, so the next reload tries again. A successful response without videos keeps the old
     * prefs but still stamps the time, which delays the next fetch by 6 hours. The finally block
     * clears the flag even if the request throws.
     */
    private void blockingGetPopularVideos(boolean isUIUpdate) {
        // make sure we never have multiple requests for popular videos at one time
        if (!isFetching.compareAndSet(false, true)) {
            return;
        }

        try {
            PopularVideosRequest.PopularVideosResponse response = ApiClient.doUnauthenticatedRequest(new PopularVideosRequest()).getResponse();

            if (!response.isSuccessful()) {
                setPopularVideosJSON("[]");
                // reset popular Videos, call to failed to update callback
                this.loadPopularVideosFromPrefs();
                if (isUIUpdate) {
                    notifyObserversDataUpdateFailed();
                }
                return;
            }

            Optional<JSONArray> videos = response.getVideos();
            // only update prefs if we received videos
            if (videos.isPresent()) {
                setPopularVideosJSON(videos.get().toString());
            }

            this.lastUpdated = Clock.getInstance().getTime();
            SharedPrefs.putLong("popular_videos_last_updated", this.lastUpdated);
            loadPopularVideosFromPrefs();
            if (isUIUpdate) {
                notifyObserversDataUpdate();
            }
        } finally {
            isFetching.set(false);
        }
    }

    private static String getPopularVideosJSON() {
        return SharedPrefs.getString("popular_videos", "");
    }

    private static void setPopularVideosJSON(String popularVideosJSON) {
        SharedPrefs.putString("popular_videos", popularVideosJSON);
    }
}
