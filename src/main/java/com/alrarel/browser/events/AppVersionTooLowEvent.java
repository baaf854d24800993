/*
 * Carries the minimum version reported as required when the app version is too low.
 */
package com.alrarel.browser.events;

public class AppVersionTooLowEvent {

    public final int minimumVersion;

    public AppVersionTooLowEvent(int minimumVersion) {
        this.minimumVersion = minimumVersion;
    }
}
