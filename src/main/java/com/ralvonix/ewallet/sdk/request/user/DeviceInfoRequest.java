/*
 * Base for requests that identify the device. addDeviceArgs adds the client args plus country,
 * android id, advertising id, pcid and serial. The response type is bounded to SessionResponse.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.ewallet.sdk.request.BaseRequest;

public abstract class DeviceInfoRequest<R extends SessionResponse> extends BaseRequest<R> {
    public void addDeviceArgs(String country, String androidId, String advertisingId, String pcid, String serial,
                              String language, Integer appVersion) {
        addClientArgs(language, appVersion);
        addArg("country", country);
        addArg("android_id", androidId);
        addArg("advertising_id", advertisingId);
        addArg("pcid", pcid);
        addArg("serial", serial);
    }
}
