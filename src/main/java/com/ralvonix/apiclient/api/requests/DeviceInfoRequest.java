/*
 * Signed request that posts a DeviceInfo map under "device_info" to the device-info endpoint.
 * Replies are wrapped in DeviceInfoResponse, which adds nothing to the base parsing, so callers
 * get the generic response data, error and experiment data.
 */
package com.ralvonix.apiclient.api.requests;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.DeviceInfo;

import okhttp3.Response;

public class DeviceInfoRequest extends SignedJanaApiRequest {

    @Override
    protected String endpoint() {
        return "v1/device_state/device_info";
    }

    public DeviceInfoRequest(DeviceInfo deviceInfo) {
        this.addArg("device_info", deviceInfo.getDeviceInfoMap());
    }

    /**
     * parseResponse goes through this public method, so a subclass can override it to return a
     * different response.
     */
    public DeviceInfoResponse createDeviceInfoResponse(Response httpResponse) {
        return new DeviceInfoResponse(httpResponse);
    }

    @Override
    public JanaApiResponse parseResponse(Response httpResponse) {
        return createDeviceInfoResponse(httpResponse);
    }

    public static class DeviceInfoResponse extends JanaApiResponse {
        public DeviceInfoResponse(Response response) {
            super(response);
        }
    }
}
