/*
 * Carries whether night mode was switched on or off by the toggle.
 */
package com.alrarel.browser.events;

public class NightModeToggleEvent {

    private final boolean nightModeOn;

    public NightModeToggleEvent(boolean nightModeOn) {
        this.nightModeOn = nightModeOn;
    }

    public boolean isNightModeOn() {
        return this.nightModeOn;
    }
}
