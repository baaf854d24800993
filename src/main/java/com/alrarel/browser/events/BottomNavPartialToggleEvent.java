/*
 * Carries whether the partial bottom navigation was toggled open or closed.
 */
package com.alrarel.browser.events;

public class BottomNavPartialToggleEvent {

    private final boolean opened;

    public BottomNavPartialToggleEvent(boolean opened) {
        this.opened = opened;
    }

    public boolean toggledOpen() {
        return this.opened;
    }
}
