/*
 * A host-app request base that also sends the caller's session token as the session_token
 * argument.
 */
package com.ralvonix.ewallet.sdk.api;

import com.ralvonix.apiclient.api.JanaApiResponse;

public abstract class SessionRequest<R extends JanaApiResponse> extends HostAppRequest<R> {

    protected void setSessionToken(String sessionToken) {
        addArg("session_token", sessionToken);
    }
}
