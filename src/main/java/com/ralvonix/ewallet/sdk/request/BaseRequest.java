package com.ralvonix.ewallet.sdk.request;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.HostAppRequest;

/**
 * Base of the wallet API requests in this package: a signed request that may carry the client's
 * language and app version. R names the response type; the subclasses' parseResponse returns it
 * as a JanaApiResponse.
 */
public abstract class BaseRequest<R extends JanaApiResponse> extends HostAppRequest {

    protected void addClientArgs(String language, Integer appVersion) {
        addArg("language", language);
        setHostAppVersion(appVersion);
    }
}
