/*
 * Collects request-wide query parameters and named placement requests, then produces the full
 * parameter map for a recommendations call. Placement requests are numbered from 1 in the order
 * they are added, which gives each its placementN key prefix. buildParameters merges the shared
 * parameters with every placement's keys. nextBatchRequest derives a follow-up request that reuses
 * the shared parameters and a single placement request with its repeat count raised.
 */
package com.cyratra.android.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to configure recommendations requests.
 * Set desired placements using {@link TBRecommendationsRequest#addPlacementRequest(TBPlacementRequest)}
 */
public class TBRecommendationsRequest {

    private static final String TAG = TBRecommendationsRequest.class.getSimpleName();

    private Map<String, TBPlacementRequest> placementRequests = new HashMap<>();
    private Map<String, String> queryParameters = new HashMap<>();

    /**
     * Only nextBatchRequest uses this constructor, and it fills the parameters through
     * setParameters instead of a page URL.
     */
    private TBRecommendationsRequest() {
    }

    /**
     * @param pageUrl    full page url including the scheme and host
     * @param sourceType the type of the source
     */
    public TBRecommendationsRequest(String pageUrl, String sourceType) {
        setPageUrl(pageUrl);
        setSourceType(sourceType);
    }

    public TBRecommendationsRequest addPlacementRequest(TBPlacementRequest placementRequest) {
        if (placementRequests.containsKey(placementRequest.getName())) {
            throw new IllegalArgumentException("TBPlacementRequest with the same placementName " +
                    "already exists in this TBRecommendationsRequest");
        }
        // Ids run 1, 2, 3 in insertion order, so the third distinct name added gets 3. The passed
        // object itself is changed.
        int nextPlacementId = placementRequests.size() + 1;
        placementRequest.setPlacementId(nextPlacementId);
        placementRequests.put(placementRequest.getName(), placementRequest);

        return this;
    }

    public TBRecommendationsRequest setSourceType(String sourceType) {
        queryParameters.put("source.type", sourceType);

        return this;
    }

    /**
     * Sets the source url and the source id, which is the part of the url after the host.
     */
    public TBRecommendationsRequest setPageUrl(String pageUrl) {
        // The page URL must contain a host, because extractSourcePath measures the path from the
        // end of the authority.
        setSourceId(extractSourcePath(pageUrl));
        setSourceUrl(pageUrl);

        return this;
    }

    public TBRecommendationsRequest setSourceId(String sourceId) {
        queryParameters.put("source.id", sourceId);

        return this;
    }

    TBRecommendationsRequest setDeviceId(String deviceId) {
        queryParameters.put("device.id", deviceId);

        return this;
    }

    TBRecommendationsRequest setViewId(String viewId) {
        queryParameters.put("view.id", viewId);

        return this;
    }

    TBRecommendationsRequest setUserSession(String userSession) {
        queryParameters.put("user.session", userSession);

        return this;
    }

    TBRecommendationsRequest setAppType(String appType) {
        queryParameters.put("app.type", appType);

        return this;
    }

    TBRecommendationsRequest setApiKey(String apiKey) {
        queryParameters.put("app.apikey", apiKey);

        return this;
    }

    TBRecommendationsRequest setAppName(String appName) {
        queryParameters.put("app.name", appName);

        return this;
    }

    TBRecommendationsRequest setAdditionalData(String additionalData) {
        queryParameters.put("ad", additionalData);

        return this;
    }


    Map<String, TBPlacementRequest> getPlacementRequests() {
        return placementRequests;
    }

    private TBRecommendationsRequest setSourceUrl(String sourceUrl) {
        queryParameters.put("source.url", sourceUrl);

        return this;
    }

    private TBRecommendationsRequest setParameters(Map<String, String> queryParameters) {
        this.queryParameters = queryParameters;

        return this;
    }

    Map<String, String> buildParameters() {
        // Copied so that placement keys go into the result and not into the stored map. Distinct
        // placement ids keep their keys from colliding.
        Map<String, String> combinedParameters = new HashMap<>(queryParameters);
        for (Map.Entry<String, TBPlacementRequest> placementEntry : placementRequests.entrySet()) {
            combinedParameters.putAll(placementEntry.getValue().toQueryParameters());
        }

        return combinedParameters;
    }

    TBRecommendationsRequest nextBatchRequest(String placementName) {
        // setParameters below assigns the map without copying it, so both requests then share one
        // parameter map, and a setter on either request changes both.
        TBRecommendationsRequest nextBatchRequest = new TBRecommendationsRequest();

        // All parameters except placements are taken from this request
        nextBatchRequest.setParameters(queryParameters);

        // Use the placement request with the given name, or the first one if there is none,
        // and increment its repeat count.
        TBPlacementRequest oldPlacementRequest = placementRequests.get(placementName);
        if (oldPlacementRequest == null) {
            // Throws NoSuchElementException when this request has no placement requests.
            oldPlacementRequest = placementRequests.values().iterator().next();
        }
        // The same object is reused, so the increment and the new id 1 from addPlacementRequest
        // also apply to it inside this request. For example, name "below" is sent as "below 1",
        // then as "below 2" on the following batch.
        TBPlacementRequest newPlacementRequest = oldPlacementRequest;
        newPlacementRequest.incrementRepeat();
        nextBatchRequest.addPlacementRequest(newPlacementRequest);

        return nextBatchRequest;
    }

    private String extractSourcePath(String pageUrl) {
        Uri uri = Uri.parse(pageUrl);
        String authority = uri.getAuthority();
        // For a page URL whose host is followed by "/news/a?x=1", the source id is "/news/a?x=1".
        // indexOf takes the first place the host text appears.
        int authorityEndIndex = pageUrl.indexOf(authority) + authority.length();

        String sourceId = pageUrl.substring(authorityEndIndex);

        // A URL that ends at the host leaves an empty remainder, which is sent as "/".
        if (sourceId.isEmpty()) {
            sourceId = "/";
        }

        return sourceId;
    }
}
