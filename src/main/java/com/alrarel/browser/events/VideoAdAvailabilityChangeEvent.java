/*
 * Carries whether a video ad is currently available.
 */
package com.alrarel.browser.events;

public class VideoAdAvailabilityChangeEvent {

    private boolean available;

    public VideoAdAvailabilityChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return this.available;
    }
}
