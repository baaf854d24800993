/*
 * Calls the signed points-to-e-wallet-credit endpoint and wraps its reply in a response that
 * exposes the resulting PointsInfo through PointsResponse. The response parses PointsInfo from the
 * reply data and lowers its success flag when no PointsInfo can be built.
 */
package com.alrarel.browser.api.points;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.models.points.PointsInfo;

import okhttp3.Response;

/**
 * /v1/points/convert_points_to_ewallet_credit
 */
public class EWalletDisbursementRequest extends SignedJanaApiRequest<EWalletDisbursementRequest.EWalletDisbursementResponse> {
    public EWalletDisbursementRequest() {
    }

    @Override
    protected String endpoint() {
        return "v1/points/convert_points_to_ewallet_credit";
    }

    @Override
    public EWalletDisbursementResponse parseResponse(Response response) {
        return new EWalletDisbursementResponse(response);
    }

    public static class EWalletDisbursementResponse extends JanaApiResponse implements PointsResponse {
        private PointsInfo pointsInfo;

        public EWalletDisbursementResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            pointsInfo = PointsInfo.fromMap(responseData);
            // Success needs both the base flag and a parsed PointsInfo. For example, a reply the
            // base class accepted but whose data PointsInfo.fromMap turns into null ends up
            // unsuccessful.
            setSuccessful(isSuccessful() && pointsInfo != null);
        }

        @Override
        public PointsInfo getPointsInfo() {
            return pointsInfo;
        }

    }
}
