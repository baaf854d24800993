/*
 * Fetches recommendations and sends availability, visibility and click notifications through one
 * shared manager instance. initialize must run first, because it stores the context, API key and
 * HTTP service that every later call reads. A recommendations request is filled with session, app
 * and view data. It then waits for an advertising ID from memory, shared preferences or a
 * background lookup before the HTTP call goes out. The session ID from each successful fetch is
 * kept for one hour and attached to every later request and notification; before that, or once it
 * expires, the literal "init" is sent instead.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.cyratra.android.util.AdvertisingIdHelper;
import com.cyratra.android.util.ChromeSupport;
import com.cyratra.android.util.Logger;
import com.cyratra.android.util.WidgetDataBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton entry point for fetching recommendations and sending
 * placement and click notifications.
 */
public class RecommendationManager {

    static final String TAG = RecommendationManager.class.getSimpleName();

    private static final RecommendationManager INSTANCE = new RecommendationManager();
    private Context context;
    private String apiKey;
    private int refreshIntervalSeconds = 300;
    /**
     * null means not yet resolved, so the next request looks it up. Once non-null it is reused and
     * the lookup is skipped. An empty string means no ID is available.
     */
    private String advertisingId = null;
    /**
     * One-element array used as the lock for the session ID; sessionTimestamp is also read and
     * written only while holding this lock.
     */
    private final String[] sessionHolder = new String[1];
    private long sessionTimestamp = 0;
    private RecommendationsService recommendationsService;
    private OnItemClickListener clickListener;
    private PlacementCallbacks.PlacementListener placementListener;
    private boolean allowNonOrganicClickOverride = false;
    private Drawable placeholderDrawable;
    private Handler mainHandler = new Handler();
    /**
     * Requests in flight, keyed by the random req_id sent with each one, so the response handler
     * can find the request that produced a response.
     */
    private Map<String, TBRecommendationsRequest> pendingRequests = new HashMap<>();

    private RecommendationManager() {
        // singleton constructor
    }

    public static RecommendationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Initializes the manager and starts caching the advertising ID if it is not known yet.
     *
     * @param context     Context
     * @param publisherId the publisher ID
     * @param apiKey      the API key
     * @return                    The recommendation manager singleton object
     */
    public RecommendationManager initialize(Context context, String publisherId, String apiKey) {
        // The application context is kept rather than the one passed in, so the shared instance
        // does not hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;

        // Every fetch and notify method calls this service, so calling any of them before
        // initialize fails on a null service.
        recommendationsService = ApiServiceFactory.createService(publisherId);
        // Only an ID already resolved in memory skips this. The background task writes to shared
        // preferences, which resolveAdvertisingIdAndFetch reads first.
        if (advertisingId == null) {
            AdvertisingIdHelper.cacheAdvertisingIdAsync(context);
        }

        return this;
    }

    /**
     * Call this method to fetch recommendations
     *
     * @param request               value object containing request settings
     * @param listener              callback object
     */
    public void requestRecommendations(TBRecommendationsRequest request, RecommendationsCallback listener) {
        // Gets the stored session if it is under an hour old, otherwise "init".
        request.setUserSession(getUserSession());
        request.setAppType("mobile");
        request.setApiKey(apiKey);
        request.setAppName(WidgetDataBuilder.getAppName(context));
        // Each call gets a new view ID taken from the clock in milliseconds.
        request.setViewId(String.valueOf(System.currentTimeMillis()));
        String sdkTypeName = WidgetDataBuilder.buildAdditionalData(context, null, "Acme Android SDK - API");
        request.setAdditionalData(sdkTypeName);

        // The HTTP call goes out only after the advertising ID is settled, which may happen later
        // on the main looper, so the listener can fire well after this method returns.
        resolveAdvertisingIdAndFetch(request, listener);
    }

    /**
     * Sets the listener that is called whenever an item is clicked.
     *
     * @param onClickListener the {@link OnItemClickListener} to be called whenever an item is clicked
     * @return the singleton RecommendationManager instance
     */
    public RecommendationManager setOnItemClickListener(OnItemClickListener onClickListener) {
        clickListener = onClickListener;
        return this;
    }

    /**
     * Reads the "allowNonOrganicClickOverride" flag from the given properties.
     */
    public void setExtraProperties(Map<String, String> properties) {
        // Boolean.parseBoolean returns false for null or for anything other than "true" in any
        // case, so a missing key turns the override off; each call overwrites the previous
        // setting.
        allowNonOrganicClickOverride = Boolean.parseBoolean(properties.get("allowNonOrganicClickOverride"));
    }

    Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    /**
     * Notifies the local listener first, then sends a notify-available GET. The outcome is only
     * logged and is never reported to the caller.
     */
    void notifyPlacementAvailable(String placementId) {
        if (placementListener != null) {
            placementListener.onPlacementAvailable();
        }

        Map<String, String> params = new HashMap<>();
        params.put("response.id", placementId);
        params.put("response.session", getUserSession());
        params.put("app.type", "mobile");
        params.put("app.apikey", apiKey);

        recommendationsService.notifyAvailable(params)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Logger.logDebug(TAG, "onPlacementAvailable notification successfully sent");
                        } else {
                            Logger.logError(TAG, "onPlacementAvailable notification failed " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.logError(TAG, "onPlacementAvailable notification failed " + t.getMessage());
                    }
                });
    }

    /**
     * Same steps as notifyPlacementAvailable, but uses the visible callback and the notify-visible
     * endpoint.
     */
    void notifyPlacementVisible(String placementId) {
        if (placementListener != null) {
            placementListener.onPlacementVisible();
        }

        Map<String, String> params = new HashMap<>();
        params.put("response.id", placementId);
        params.put("response.session", getUserSession());
        params.put("app.type", "mobile");
        params.put("app.apikey", apiKey);

        recommendationsService.notifyVisible(params)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Logger.logDebug(TAG, "onPlacementVisible notification successfully sent");
                        } else {
                            Logger.logError(TAG, "onPlacementVisible notification failed " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.logError(TAG, "onPlacementVisible notification failed " + t.getMessage());
                    }
                });
    }

    /**
     * When no listener is set, or the listener returns true, the URL is opened. When it returns
     * false, an organic item (or any item while allowNonOrganicClickOverride is set) is not
     * opened; a click notification is sent instead and navigation is left to the host. A
     * non-organic item without the override is opened anyway.
     */
    void handleItemClick(Context activityContext, String placementName, String placementId, String itemName, String itemUrl, boolean organic, String sdkType) {
        // Defaults to true so that, with no listener set, the item URL is always opened.
        boolean backgroundClickedItem = true;
        if (clickListener != null) {
            backgroundClickedItem = clickListener.onItemClick(placementName, itemName, itemUrl, organic);
        }

        if (backgroundClickedItem) {
            ChromeSupport.openUrl(activityContext, itemUrl);
        } else if (organic || allowNonOrganicClickOverride) {
            notifyItemClick(placementId, sdkType, itemName);
        } else {
            Logger.logDebug(TAG, "onItemClick: Performing default click action even though click handler returned \u201cfalse\u201d." +
                            "Can only override default click action for organic items");
            ChromeSupport.openUrl(activityContext, itemUrl);
        }
    }

    int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    Context getContext() {
        return context;
    }

    /**
     * Sends the four base parameters plus item type and item ID. Only the placement ID is sent,
     * not the placement name.
     */
    private void notifyItemClick(String placementId, String sdkType, String itemName) {
        Map<String, String> params = new HashMap<>();
        params.put("response.id", placementId);
        params.put("response.session", getUserSession());
        params.put("app.type", "mobile");
        params.put("app.apikey", apiKey);
        params.put("item.type", sdkType);
        params.put("item.id", itemName);

        recommendationsService.notifyClick(params)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Logger.logDebug(TAG, "onItemClick notification successfully sent");
                        } else {
                            Logger.logError(TAG, "onItemClick notification failed " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.logError(TAG, "onItemClick notification failed " + t.getMessage());
                    }
                });
    }

    /**
     * Follows the three states of advertisingId. null checks shared preferences, then falls back
     * to a live lookup. Empty sends without a device ID. Non-empty attaches it. Every path ends in
     * exactly one sendRecommendationsRequest.
     */
    private void resolveAdvertisingIdAndFetch(final TBRecommendationsRequest request, final RecommendationsCallback listener) {
        if (advertisingId == null) {
            String cachedAdvertisingId = AdvertisingIdHelper.getCachedAdvertisingId(context);
            if (cachedAdvertisingId != null) {
                // The cached value may be an empty string, stored when tracking is limited. It is
                // adopted and set as the device ID unchanged.
                advertisingId = cachedAdvertisingId;
                request.setDeviceId(advertisingId);
                sendRecommendationsRequest(request, listener);
            } else {
                // Both callbacks are posted to the main looper by AdvertisingIdHelper, so the
                // request is sent from the main thread.
                AdvertisingIdHelper.updateAdvertisingIdAsync(context, new AdvertisingIdHelper.AdvertisingIdCallback() {
                    @Override
                    public void onAdvertisingIdReceived(String id) {
                        advertisingId = id;
                        request.setDeviceId(advertisingId);
                        sendRecommendationsRequest(request, listener);
                    }

                    @Override
                    public void onUnavailable() {
                        // Remembering "" sends later requests down the empty branch, so the lookup
                        // is not repeated for the life of the process.
                        advertisingId = "";
                        sendRecommendationsRequest(request, listener);
                    }
                });
            }
        } else if (advertisingId.isEmpty()) {
            sendRecommendationsRequest(request, listener);
        } else if (!advertisingId.isEmpty()) {
            request.setDeviceId(advertisingId);
            sendRecommendationsRequest(request, listener);
        }
    }

    /**
     * Registers the request under a fresh UUID, sends its parameters with that UUID as req_id, and
     * on completion removes the entry. On success it also links each returned placement to a
     * follow-up request before handing the body to the listener.
     */
    private void sendRecommendationsRequest(TBRecommendationsRequest request, final RecommendationsCallback listener) {
        //adding random id to each request to be able to identify it onResponse
        String reqId = UUID.randomUUID().toString();
        // Entries are removed when the call completes, whether it succeeds or fails.
        pendingRequests.put(reqId, request);
        Map<String, String> params = request.buildParameters();
        // req_id goes into the query string, so it comes back on call.request().url() and
        // identifies the request in onResponse.
        params.put("req_id", reqId);

        Callback<TBRecommendationsResponse> getRecommendationsCallback = new Callback<TBRecommendationsResponse>() {
            @Override
            public void onResponse(Call<TBRecommendationsResponse> call, Response<TBRecommendationsResponse> response) {
                Logger.logDebug(TAG, "request URL : " + call.request().url());
                if (response.isSuccessful()) {
                    // This local reqId shadows the captured one; it is read back from the URL and
                    // holds the same value.
                    String reqId = call.request().url().queryParameter("req_id");
                    TBRecommendationsRequest request = pendingRequests.get(reqId);
                    pendingRequests.remove(reqId);

                    TBRecommendationsResponse body = response.body();
                    for (Map.Entry<String, TBPlacement> recommendationsEntry : body.getPlacements().entrySet()) {
                        TBPlacement recommendations = recommendationsEntry.getValue();
                        // Each placement gets its own follow-up request, derived from the original
                        // request and the placement's key, so the caller can fetch the next batch
                        // for that placement alone.
                        TBRecommendationsRequest nextRequest = request.nextBatchRequest(recommendationsEntry.getKey());
                        recommendations.setNextBatchRequest(nextRequest);
                        recommendations.setName(recommendationsEntry.getKey());
                    }
                    // The session is stored before the listener runs, so requests made from inside
                    // the callback already carry the new session.
                    setUserSession(body.getSessionId());
                    listener.onRecommendationsFetched(body);
                } else {
                    pendingRequests.remove(reqId);
                    listener.onRecommendationsFailed(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(Call<TBRecommendationsResponse> call, Throwable t) {
                pendingRequests.remove(reqId);
                listener.onRecommendationsFailed(t);
            }
        };
        recommendationsService.getRecommendations(params).enqueue(getRecommendationsCallback);
    }

    private String getUserSession() {
        synchronized (sessionHolder) {
            // One hour is 1*60*60*1000 = 3,600,000 ms. With a session stored at time T, a call at
            // T+3,599,999 ms returns the stored ID, while one at T+3,600,001 ms returns "init".
            return (sessionHolder[0] == null || (System.currentTimeMillis() > (sessionTimestamp + (1 * 60 * 60 * 1000)))) ? "init" : sessionHolder[0];
        }
    }

    private void setUserSession(String userSession) {
        synchronized (sessionHolder) {
            // The timestamp is refreshed on every store, so the hour counts from the latest
            // successful fetch.
            sessionHolder[0] = userSession;
            sessionTimestamp = System.currentTimeMillis();
        }
    }
}
