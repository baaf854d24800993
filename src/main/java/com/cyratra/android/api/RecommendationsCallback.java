package com.cyratra.android.api;

/**
 * Interface definition for a callback to be invoked when response to recommendation request is received.
 */
public interface RecommendationsCallback {

    /**
     * Gets the parsed response; onRecommendationsFailed gets the failure cause instead.
     */
    void onRecommendationsFetched(TBRecommendationsResponse response);

    void onRecommendationsFailed(Throwable throwable);

}
