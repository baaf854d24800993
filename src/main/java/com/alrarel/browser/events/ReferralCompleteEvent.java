package com.alrarel.browser.events;

/**
 * Subscribers react to the type alone; instances hold no state.
 */
public class ReferralCompleteEvent {
    //This event is intentionally empty
    public ReferralCompleteEvent(){}
}
