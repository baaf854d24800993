/*
 * The base for signed requests that send the host application's name, and optionally its version,
 * as request arguments; BatchCounterRequest sets only the name.
 */
package com.ralvonix.ewallet.sdk.api;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

public abstract class HostAppRequest<R extends JanaApiResponse> extends SignedJanaApiRequest<R> {

    private static final String HOST_APP = "host_app";
    private static final String HOST_APP_VERSION = "host_app_version";

    protected void setHostApp(String hostApp, Integer hostAppVersion) {
        setHostApp(hostApp);
        setHostAppVersion(hostAppVersion);
    }

    protected void setHostApp(String hostApp) {
        addArg(HOST_APP, hostApp);
    }

    protected void setHostAppVersion(Integer hostAppVersion) {
        // A null version is skipped, so only host_app is sent in that case.
        if (hostAppVersion != null) {
            addArg(HOST_APP_VERSION, hostAppVersion.toString());
        }
    }
}
