/*
 * Builder-style settings for one placement, which TBRecommendationsRequest flattens into query
 * parameters. The owning request assigns placementId when the placement is added.
 * toQueryParameters prefixes every key with "placement" plus that id, so several placements can
 * share one query map. repeatCount is raised for each next batch and is appended to the name sent
 * to the server.
 */
package com.cyratra.android.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for a single placement.
 * <p/>
 * Set desired placement using {@link TBRecommendationsRequest#addPlacementRequest(TBPlacementRequest)}
 */
public class TBPlacementRequest {
    private String name;
    private int recCount;
    private String organicType;
    private int width;
    private int height;
    private boolean visible;
    private boolean available;

    /**
     * 0 means the placement has not yet been added to a request, and toQueryParameters refuses to
     * build keys for it.
     */
    private int placementId = 0;
    private int repeatCount = 0;

    /**
     * @param name identifier for the placement
     * @param recCount number of recommendations in this placement
     */
    public TBPlacementRequest(String name, int recCount) {
        applyDefaults();
        setRecCount(recCount);
        setName(name);

    }

    public TBPlacementRequest setName(String name) {
        this.name = name;

        return this;
    }

    public TBPlacementRequest setRecCount(int recCount) {
        this.recCount = recCount;

        return this;
    }

    /**
     * @param targetType organic type of the recommendations, "mix" by default
     */
    public TBPlacementRequest setOrganicType(String targetType) {
        this.organicType = targetType;

        return this;
    }

    /**
     * @param width  thumbnail width
     * @param height thumbnail height
     */
    public TBPlacementRequest setThumbnailSize(int width, int height) {
        this.width = width;
        this.height = height;

        return this;
    }

    TBPlacementRequest setVisible(boolean visible) {
        this.visible = visible;

        return this;
    }

    TBPlacementRequest setAvailable(boolean available) {
        this.available = available;

        return this;
    }

    TBPlacementRequest setPlacementId(int placementId) {
        this.placementId = placementId;

        return this;
    }

    String getName() {
        return name;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * Returns this for chaining. Each call makes the next toQueryParameters send the name with a
     * higher numeric suffix.
     */
    TBPlacementRequest incrementRepeat() {
        repeatCount++;
        return this;
    }

    Map<String, String> toQueryParameters() {
        if (placementId == 0) {
            throw new IllegalArgumentException("Placement id is not set");
        }

        Map<String, String> queryParameters = new HashMap<>();
        // With placementId 2, name "below", repeatCount 1 and recCount 4, the keys include
        // placement2.name = "below 1" and placement2.rec-count = "4". With repeatCount 0 the name
        // is sent unchanged.
        if (repeatCount == 0) {
            queryParameters.put("placement" + placementId + ".name", name);
        } else {
            queryParameters.put("placement" + placementId + ".name", name + " " + repeatCount);
        }
        queryParameters.put("placement" + placementId + ".rec-count", String.valueOf(recCount));
        queryParameters.put("placement" + placementId + ".organic-type", organicType);
        // The thumbnail size is sent only when both sides are set. If either side is left at 0,
        // both keys are omitted.
        if (width != 0 && height != 0) {
            queryParameters.put("placement" + placementId + ".thumbnail.width", String.valueOf(width));
            queryParameters.put("placement" + placementId + ".thumbnail.height", String.valueOf(height));
        }
        queryParameters.put("placement" + placementId + ".visible", String.valueOf(visible));
        queryParameters.put("placement" + placementId + ".available", String.valueOf(available));

        return queryParameters;
    }

    private void applyDefaults() {
        setOrganicType("mix");
        setVisible(false);
        setAvailable(false);
    }
}
