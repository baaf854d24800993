/*
 * Declares the Retrofit GET endpoints used by RecommendationManager. Each method takes its whole
 * query as a string map, and only the recommendations fetch expects a response body to be parsed;
 * the notification calls return Void.
 */
package com.cyratra.android.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.QueryMap;

interface RecommendationsService {
    @retrofit2.http.GET("recommendations.multiple-get")
    Call<TBRecommendationsResponse> getRecommendations(@QueryMap Map<String, String> options);

    @retrofit2.http.GET("recommendations.notify-available")
    Call<Void> notifyAvailable(@QueryMap Map<String, String> options);

    @retrofit2.http.GET("recommendations.notify-visible")
    Call<Void> notifyVisible(@QueryMap Map<String, String> options);

    @retrofit2.http.GET("recommendations.notify-click")
    Call<Void> notifyClick(@QueryMap Map<String, String> options);
}
