package com.ralvonix.ewallet.sdk.request;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;

/**
 * A wallet API request made within the user's session.
 */
public abstract class AuthenticatedRequest<R extends JanaApiResponse> extends SessionRequest<R> {

    protected void addSessionToken(String sessionToken) {
        setSessionToken(sessionToken);
    }
}
