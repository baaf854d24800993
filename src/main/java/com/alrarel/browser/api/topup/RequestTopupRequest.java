/*
 * Submits a top-up of one product to a phone number, with a caller-supplied idempotency key, as a
 * signed request. The response extends the base parsing in `parseExtra` by reading the
 * "points_info" map into a `PointsInfo`. This exposes the result through the `PointsResponse`
 * interface, and the reply counts as unsuccessful when that info cannot be built.
 */
package com.alrarel.browser.api.topup;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.api.points.PointsResponse;
import com.alrarel.browser.models.points.PointsInfo;

import java.util.Map;

import okhttp3.Response;

public class RequestTopupRequest extends SignedJanaApiRequest<RequestTopupRequest.RequestTopupResponse> {
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PRODUCT_CODE = "product_code";
    private static final String IDEMPOTENCY_KEY = "idempotency_key";

    public RequestTopupRequest(String phoneNumber, String productCode, String idempotencyKey) {
        addArg(PHONE_NUMBER, phoneNumber);
        addArg(PRODUCT_CODE, productCode);
        // The key is sent exactly as given; repeated submissions that should count as one need to
        // reuse the same value.
        addArg(IDEMPOTENCY_KEY, idempotencyKey);
    }

    @Override
    protected String endpoint() {
        return "v1/topup/request";
    }

    @Override
    protected RequestTopupResponse parseResponse(Response response) {
        return new RequestTopupResponse(response);
    }

    public static class RequestTopupResponse extends JanaApiResponse implements PointsResponse {
        private PointsInfo pointsInfo;

        public RequestTopupResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The base parsing runs first, so the success check below can override whatever it
            // set.
            super.parseExtra();

            pointsInfo = PointsInfo.fromMap(getResponseDataItem(Map.class, "points_info"));
            // Even a reply the server reported as successful is downgraded to failure when the
            // points info is absent or cannot be built from the map.
            if (pointsInfo == null) {
                setSuccessful(false);
            }
        }

        @Override
        public PointsInfo getPointsInfo() {
            return pointsInfo;
        }
    }
}
