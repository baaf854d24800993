package com.alrarel.browser.api.profiling;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

/**
 * Reports the network the device has just moved to, e.g. "wifi", "4g" or "none".
 */
public class ReportNetworkStatusRequest extends AuthenticatedApiRequest<JanaApiResponse> {
    private static final String NETWORK_TYPE = "network_type";

    public ReportNetworkStatusRequest(String networkType) {
        super(AuthHelper.getSessionToken());
        addArg(NETWORK_TYPE, networkType);
    }

    @Override
    protected String endpoint() {
        return "v1/report_network_status";
    }

    @Override
    protected JanaApiResponse parseResponse(Response response) {
        return new JanaApiResponse(response) {};
    }
}
