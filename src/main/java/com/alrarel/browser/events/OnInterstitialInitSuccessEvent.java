package com.alrarel.browser.events;

/**
 * This event signals that an interstitial has been initialized successfully.
 */
public class OnInterstitialInitSuccessEvent {

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public OnInterstitialInitSuccessEvent() {
        //This event is intentionally empty
    }
}
