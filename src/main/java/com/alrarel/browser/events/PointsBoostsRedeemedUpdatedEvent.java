package com.alrarel.browser.events;

import com.alrarel.browser.models.point_boost.PointBoost;
import com.ralvonix.ewallet.sdk.utility.Optional;

/**
 * This event notifies app that the user has just redeemed some points
 * for a point boost. The backing point boost may or may not be present.
 */
public class PointsBoostsRedeemedUpdatedEvent {

    private final boolean success;
    private final Optional<PointBoost> boost;

    /**
     * Same as calling the two-argument form with a null boost.
     */
    public PointsBoostsRedeemedUpdatedEvent(boolean success) {
        this(success, null);
    }

    /**
     * Success and boost presence are independent. A successful event may carry no boost.
     */
    public PointsBoostsRedeemedUpdatedEvent(boolean success, PointBoost boost) {
        this.success = success;
        this.boost = Optional.ofNullable(boost);
    }

    public boolean isSuccess() {
        return success;
    }

    public Optional<PointBoost> getPointBoost() {
        return this.boost;
    }
}
