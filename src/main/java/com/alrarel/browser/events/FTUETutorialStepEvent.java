/*
 * Carries one tutorial step number as a public final field.
 */
package com.alrarel.browser.events;

public class FTUETutorialStepEvent {
    public final int step;

    public FTUETutorialStepEvent(int step) {
        this.step = step;
    }
}
