/*
 * Reports whether browser user registration succeeded and, optionally, the API error from a failed
 * attempt.
 */
package com.alrarel.browser.events;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.utility.Optional;

public class RegisterBrowserUserEvent {

    private boolean success;
    private JanaApiError error;

    public RegisterBrowserUserEvent(boolean success) {
        this(success, null);
    }

    public RegisterBrowserUserEvent(boolean success, JanaApiError error) {
        this.success = success;
        this.error = error;
    }

    /**
     * A new Optional is built on each call, so the stored error stays nullable while callers
     * always get a non-null wrapper.
     */
    public Optional<JanaApiError> getError() {
        return Optional.ofNullable(error);
    }

    public boolean isSuccessful() {
        return this.success;
    }

}
