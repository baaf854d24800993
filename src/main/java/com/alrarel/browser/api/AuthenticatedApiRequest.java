/*
 * Base for signed API requests that carry a user session: the constructor adds the given token as
 * the session_token argument, and subclasses can call setSessionToken to set it.
 */
package com.alrarel.browser.api;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

public abstract class AuthenticatedApiRequest<R extends JanaApiResponse> extends SignedJanaApiRequest<R> {
    private static final String SESSION_TOKEN = "session_token";

    public AuthenticatedApiRequest(String sessionToken) {
        setSessionToken(sessionToken);
    }

    protected void setSessionToken(String sessionToken) {
        addArg(SESSION_TOKEN, sessionToken);
    }
}
