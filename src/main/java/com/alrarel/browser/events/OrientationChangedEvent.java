/*
 * Carries the new orientation value after an orientation change.
 */
package com.alrarel.browser.events;

public class OrientationChangedEvent {

    int orientation;

    public OrientationChangedEvent(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }
}
