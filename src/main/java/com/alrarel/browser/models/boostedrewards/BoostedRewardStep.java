/*
 * Immutable value pairing one step's display text with whether that step is complete.
 */
package com.alrarel.browser.models.boostedrewards;

public class BoostedRewardStep {
    private final String text;
    private final boolean complete;

    public BoostedRewardStep(final String text, final boolean complete) {
        this.text = text;
        this.complete = complete;
    }

    /**
     * Same as passing false as complete to the two-argument constructor.
     */
    public BoostedRewardStep(final String text) {
        this.text = text;
        this.complete = false;
    }

    public String getText() {
        return text;
    }

    public boolean isComplete() {
        return complete;
    }
}
