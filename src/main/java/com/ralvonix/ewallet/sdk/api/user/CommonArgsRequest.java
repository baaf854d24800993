/*
 * Base for login-confirmation requests whose response type must extend ConfirmLoginResponse.
 * setCommonArgs adds the host app with its version, the country and the device identifiers in one
 * call. Subclasses call it from their constructors before adding their own arguments.
 */
package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.ewallet.sdk.api.HostAppRequest;

public abstract class CommonArgsRequest <R extends ConfirmLoginResponse> extends HostAppRequest<R> {

    private static final String COUNTRY = "country";

    private static final String ANDROID_ID = "android_id";
    private static final String ADVERTISING_ID = "advertising_id";
    private static final String PCID = "pcid";
    private static final String SERIAL = "serial";

    public void setCommonArgs(final String countryCode, final String androidId, final String advertisingId,
                              final String pcid, final String serialNumber, final String hostApp, final Integer hostAppVersion) {
        setHostApp(hostApp, hostAppVersion);
        addArg(COUNTRY, countryCode);
        addArg(ANDROID_ID, androidId);
        addArg(ADVERTISING_ID, advertisingId);
        addArg(PCID, pcid);
        addArg(SERIAL, serialNumber);
    }
}
