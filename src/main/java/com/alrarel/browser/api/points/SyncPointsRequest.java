/*
 * Calls the signed points-get endpoint to fetch the user's current PointsInfo. Its response
 * implements PointsResponse, so callers can treat it like the e-wallet disbursement response.
 */
package com.alrarel.browser.api.points;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.models.points.PointsInfo;

import okhttp3.Response;

/**
 * /V1/points/get
 */
public class SyncPointsRequest extends SignedJanaApiRequest<SyncPointsRequest.SyncPointsResponse> {
    private static final String POINTS_INFO = "points_info";
    @Override
    protected String endpoint() {
        return "v1/points/get";
    }

    @Override
    public SyncPointsResponse parseResponse(Response response) {
        return new SyncPointsResponse(response);
    }

    public static class SyncPointsResponse extends JanaApiResponse implements PointsResponse {
        private PointsInfo pointsInfo;

        public SyncPointsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The flag is only ever lowered here, never raised. A null PointsInfo forces failure,
            // and otherwise the base class's verdict stands, which matches the e-wallet response's
            // combined check.
            pointsInfo = PointsInfo.fromMap(responseData);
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
