package com.alrarel.browser.events;

/**
 * This event is broadcasted whenever topup history data has been updated.
 */
public class TopupHistoryUpdatedEvent {

    // This event is intentionally empty
    public TopupHistoryUpdatedEvent() {}
}
