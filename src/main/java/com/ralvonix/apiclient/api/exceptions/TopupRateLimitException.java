/*
 * Error for a rate-limited top-up request, mapped to the topup_rate_limit message resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class TopupRateLimitException extends JanaApiError {

    public TopupRateLimitException() {
        super();
        this.messageId = R.string.topup_rate_limit;
    }
}
