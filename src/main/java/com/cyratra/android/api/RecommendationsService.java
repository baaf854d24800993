package com.cyratra.android.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.b.u;

/**
 * All four calls take the same flat string map. The notification calls return no body, so only
 * success or failure is observed.
 */
interface RecommendationsService {
    @retrofit2.b.f(a = "recommendations.multiple-get")
    Call<TBRecommendationsResponse> getRecommendations(@u Map<String, String> options);

    @retrofit2.b.f(a = "recommendations.notify-available")
    Call<Void> notifyAvailable(@u Map<String, String> options);

    @retrofit2.b.f(a = "recommendations.notify-visible")
    Call<Void> notifyVisible(@u Map<String, String> options);

    @retrofit2.b.f(a = "recommendations.notify-click")
    Call<Void> notifyClick(@u Map<String, String> options);
}
