package com.cyratra.android.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Response from the recommendations endpoint with the desired recommendations.
 * It is part of the result returned to {@link RecommendationsCallback}
 */
public class TBRecommendationsResponse {

    /**
     * Taken from the "session" key of the response. Every other key becomes an entry in placements
     * under that same name.
     */
    private String sessionId;

    private Map<String, TBPlacement> placements = new HashMap<>();

    public Map<String, TBPlacement> getPlacements() {
        return placements;
    }

    void setPlacements(Map<String, TBPlacement> placements) {
        this.placements = placements;
    }

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
