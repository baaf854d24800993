package com.alrarel.browser.events;

/**
 * This event notifies app that the available points boosts have been
 * updated. It carries no point boost data, only a 'success' field to
 * determine whether or not this operation was successful.
 */
public class PointsBoostsAvailableUpdatedEvent {

    /**
     * Fixed at construction. Readers get only this flag and no boost data.
     */
    private final boolean success;

    public PointsBoostsAvailableUpdatedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return this.success;
    }
}
