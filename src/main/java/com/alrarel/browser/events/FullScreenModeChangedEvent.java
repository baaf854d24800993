/*
 * Carries the new full screen mode value, readable from the public field or the getter.
 */
package com.alrarel.browser.events;

public class FullScreenModeChangedEvent {

    public int fullScreenMode;

    public FullScreenModeChangedEvent(int fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
    }

    public int getFullScreenMode() {
        return this.fullScreenMode;
    }
}
