package com.alrarel.browser.contentfeed.repository;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.blendedcontentfeed.GetContentFeedRequest;
import com.alrarel.browser.contentfeed.event.FeedRequestAttemptEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestFailEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestSuccessEvent;
import com.alrarel.browser.contentfeed.event.JanaContentFeedUpdatedEvent;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModelFactory;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that retrieves and provides access to the content feed
 */
public class ContentFeedRepository {

    private static final String TAG = ContentFeedRepository.class.getSimpleName();
    protected static final String FEED_ENTRIES = "feed_entries";
    private AtomicBoolean syncInProgress = new AtomicBoolean(false);
    /** Cards of the feed shown since its first page (cached or fetched): where the next page starts. */
    private volatile int cardsHeld = 0;
    /**
     * One hour: 1000 * 60 * 60 = 3,600,000 ms, which still fits in an int before being widened to
     * long.
     */
    private static final long CONTENT_SYNC_RATE_MS = 1000 * 60 * 60;

    protected boolean hasSyncedContentRecently() {
        // With no recorded sync the stored time defaults to 0, so the difference is huge and this
        // returns false, which forces a sync. Only storeContentFeedRawJSON writes this timestamp.
        return Clock.getInstance().getTime() - SharedPrefs.getLong("last_dailyhunt_sync", 0) < CONTENT_SYNC_RATE_MS;
    }

    protected void notifyAttempt(boolean isFirstPage) {
        EventBus.getDefault().post(new FeedRequestAttemptEvent(isFirstPage));
    }

    protected void notifyFailure() {
        EventBus.getDefault().post(new FeedRequestFailEvent());
    }

    protected void notifySuccess() {
        EventBus.getDefault().post((new FeedRequestSuccessEvent()));
    }

    public void loadNextPage() {
        syncContentWithServer(true);
    }

    public void refreshEverything() {
        syncContentWithServer(false);
    }

    /**
     * For speed, restores the model list from cache if available.
     * Starts a background content sync if the content has not been synced recently.
     */
    public Optional<List<ContentFeedCardModel>> loadFromCache() {

        // The sync runs on the network thread, so the cached list below is returned at once
        // without waiting for the server.
        if (!hasSyncedContentRecently()) {
            syncContentWithServer(false);
        }

        String storedContentFeed = retrieveContentFeedRawJSON();
        // A cache that cannot be parsed yields null, which becomes an empty Optional. Passing
        // fromServer as false means an empty cached array posts no failure event.
        List<ContentFeedCardModel> cached = (storedContentFeed != null) ? parseContentFeedJSON(storedContentFeed, false) : null;
        cardsHeld = (cached != null) ? cached.size() : 0;
        return Optional.ofNullable(cached);
    }

    /**
     * Clears the cached content feed JSON.
     */
    public void invalidateCache() {
        SharedPrefs.remove("content_snapshot");
    }

    /** Executes the content feed request and returns its response */
    protected GetContentFeedRequest.GetContentFeedResponse executeRequestBlocking(boolean isFirstPage) {
        return ApiClient.getInstance().doRequest(new GetContentFeedRequest(isFirstPage, cardsHeld)).getResponse();
    }

    /**
     * Parses the feed JSON into a list of ContentFeedCardModels, skipping items that cannot be parsed.
     * Returns null if the feed itself cannot be parsed.
     */
    protected List<ContentFeedCardModel> parseContentFeedJSON(String json, boolean fromServer) {
        List<ContentFeedCardModel> cardsUpdated = null;
        List<ContentFeedCardModel> models = new ArrayList<>();

        try {
            JSONObject feedObj = new JSONObject(json);
            JSONArray array = feedObj.getJSONArray(FEED_ENTRIES);

            if (array == null) {
                CounterClient.count(TrackingStrings.BLENDED_CONTENT, TrackingStrings.ERROR, TrackingStrings.INVALID_ARRAY);
                this.notifyFailure();
                return null;
            }

            // An empty server feed posts a failure but is not rejected. The empty list is still
            // returned and handled by the caller.
            if (fromServer && (array.length() == 0)) {
                this.notifyFailure();
            }

            CounterClient.count(
                    TrackingStrings.BLENDED_CONTENT.toString(),
                    TrackingStrings.CARD_COUNT.toString(),

                    // appended to indicate if these records were fetched from the server
                    (fromServer) ? TrackingStrings.SERVER.toString() : TrackingStrings.CACHE_HIT.toString(),
                    String.valueOf(array.length()));

            // A bad item is counted and skipped, so one malformed entry never drops the whole
            // feed.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject contentItem = array.getJSONObject(i);
                    ContentFeedCardModel model = ContentFeedCardModelFactory.getInstance().createModelFromJSON(contentItem);
                    if (model != null) {
                        models.add(model);
                    } else {
                        Log.w(TAG, "Failed to create content item");
                        CounterClient.count(TrackingStrings.BLENDED_CONTENT, TrackingStrings.ERROR, TrackingStrings.INVALID_TYPE);
                    }
                } catch (JSONException exc) {
                    Log.w(TAG, "Failed to parse content item");
                    CounterClient.count(TrackingStrings.BLENDED_CONTENT, TrackingStrings.ERROR, TrackingStrings.INVALID_STRUCTURE);
                }
            }

            // Assigned only once the loop finishes, so a top-level parse error returns null rather
            // than a partial list.
            cardsUpdated = models;
        } catch (JSONException exc) {
            Log.w(TAG, "Failed to parse content");
            ThrowableExtension.printStackTrace(exc);
            CounterClient.count(TrackingStrings.BLENDED_CONTENT, TrackingStrings.ERROR, TrackingStrings.INVALID_ARRAY);
            this.notifyFailure();

        }
        return cardsUpdated;
    }

    /**
     * Initiates the full content sync.
     */
    public void syncContentWithServer(boolean append) {
        ThreadManager.runOnNetworkThread(() -> syncContentFeedBlocking(append));
    }

    /**
     * Caches content feed JSON.
     */
    public void storeContentFeedRawJSON(String json) {
        SharedPrefs.putString("content_snapshot", json);
        SharedPrefs.putLong("last_dailyhunt_sync",  Clock.getInstance().getTime());
    }

    /**
     * Retrieves the cached content feed JSON
     */
    protected String retrieveContentFeedRawJSON() {
        return SharedPrefs.getString("content_snapshot", null);
    }

    /**
     * Parses the content feed JSON, caches it when loading the first page, and posts the updated model list
     */
    public void handleContentFeedResponse(boolean append, GetContentFeedRequest.GetContentFeedResponse response) {

        // parse response and update the model list
        List<ContentFeedCardModel> models = parseContentFeedJSON(response.getRawResponseData(), true);
        if (models == null) {
            return;
        }

        // cache the result
        if (!append) {
            storeContentFeedRawJSON(response.getRawResponseData());
        }

        cardsHeld = (append ? cardsHeld : 0) + ((models != null) ? models.size() : 0);
        onModelsUpdated(models, append);
        this.notifySuccess();
    }

    private void onModelsUpdated(List<ContentFeedCardModel> newModels, boolean append) {
        EventBus.getDefault().post(new JanaContentFeedUpdatedEvent(newModels, append));
    }

    /**
     * Handles the blocking logic for beginning a sync
     */
    protected void syncContentFeedBlocking(boolean append) {
        // A call made while another sync holds the flag is dropped, not queued. A loadNextPage
        // issued during a refresh therefore does nothing.
        if (!RegistrationHelper.isLoggedIn() || !syncInProgress.compareAndSet(false, true)) return;

        GetContentFeedRequest.GetContentFeedResponse response = null;
        String errorMsg = "";

        // The flag is inverted for the attempt event and the request. Caching and the update event
        // below use append itself.
        boolean isFirstPage = !append;

        try {
            this.notifyAttempt(isFirstPage);
            CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.LOAD_MORE.value());
            response = executeRequestBlocking(isFirstPage);
        } catch (Exception er) {
            errorMsg = er.getClass().getSimpleName();
        }

        // Cleared before the response is handled, so a new sync may start while this response is
        // still being parsed and posted.
        syncInProgress.set(false);

        if (response != null && response.isSuccessful()) {
            handleContentFeedResponse(append, response);
        } else {
            // If the response carries no error, keep the exception class name as errorMsg
            errorMsg = response == null || !response.hasError() ? errorMsg : response.getError().getMessage();
            CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.REQUEST_FAILURE.value(), errorMsg);
            this.notifyFailure();
        }
    }
}
