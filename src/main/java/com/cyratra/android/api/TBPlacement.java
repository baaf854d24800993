/*
 * Placement parsed from the recommendations response, holding its id and items, plus a name and a
 * next batch request that other code sets. reportAvailable and reportVisible pass the placement id
 * to RecommendationManager the first time only, because the flags are never cleared.
 */
package com.cyratra.android.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Placement returned by the recommendations API.
 */
public class TBPlacement {

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Not exposed, so it is never read from JSON and is filled only through setName.
     */
    private String name;

    private TBRecommendationsRequest nextBatchRequest;

    @Expose
    @SerializedName("list")
    private List<TBRecommendationItem> items = new ArrayList<>();

    // Prevent reporting the same placement more than once
    private boolean availableReported = false;
    private boolean visibleReported = false;


    public List<TBRecommendationItem> getItems() {
        return items;
    }

    /**
     * Every item view calls this on attach, and the flag collapses those many calls into one
     * notification.
     */
    void reportAvailable() {
        if (!availableReported) {
            availableReported = true;
            RecommendationManager.getInstance().notifyPlacementAvailable(id);
        }
    }

    void reportVisible() {
        if (!visibleReported) {
            visibleReported = true;
            RecommendationManager.getInstance().notifyPlacementVisible(id);
        }
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getId() {
        return id;
    }

    TBRecommendationsRequest getNextBatchRequest() {
        return nextBatchRequest;
    }

    void setNextBatchRequest(TBRecommendationsRequest nextBatchRequest) {
        this.nextBatchRequest = nextBatchRequest;
    }
}
