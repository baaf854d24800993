/*
 * Carries whether experiment pre-registration succeeded.
 */
package com.alrarel.browser.events;

public class PreRegisterExperimentEvent {

    private boolean success;

    public PreRegisterExperimentEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccessful() {
        return this.success;
    }

}
