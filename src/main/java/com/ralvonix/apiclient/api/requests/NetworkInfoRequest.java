/*
 * Signed request that posts a TelephonyInfo map under "network_info" to the network-info endpoint.
 * Replies are wrapped in NetworkInfoResponse, which adds nothing to the base parsing, so callers
 * get the generic response data, error and experiment data.
 */
package com.ralvonix.apiclient.api.requests;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.TelephonyInfo;

import okhttp3.Response;

public class NetworkInfoRequest extends SignedJanaApiRequest {

    @Override
    protected String endpoint() {
        return "v1/device_state/network_info";
    }

    public NetworkInfoRequest(final TelephonyInfo deviceInfo) {
        this.addArg("network_info", deviceInfo.toMap());
    }

    /**
     * parseResponse goes through this public method, so a subclass can override it to return a
     * different response.
     */
    public NetworkInfoResponse createNetworkInfoResponse(Response httpResponse) {
        return new NetworkInfoResponse(httpResponse);
    }

    @Override
    public JanaApiResponse parseResponse(Response httpResponse) {
        return createNetworkInfoResponse(httpResponse);
    }

    public static class NetworkInfoResponse extends JanaApiResponse {
        public NetworkInfoResponse(Response response) {
            super(response);
        }
    }
}
