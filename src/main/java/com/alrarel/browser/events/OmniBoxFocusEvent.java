/*
 * Carries whether the omnibox gained or lost focus.
 */
package com.alrarel.browser.events;

public class OmniBoxFocusEvent {

    boolean focused;

    public OmniBoxFocusEvent(boolean focused) {
        this.focused = focused;
    }

    public boolean hasFocus() {
        return this.focused;
    }
}
