/*
 * Asks the server, with the user's session token, to activate one bonus by sending its uuid as
 * bonus_uuid, and reads back the resulting points under points_info. The response implements
 * PointsResponse, so callers read the updated PointsInfo the same way as from other points
 * replies.
 */
package com.alrarel.browser.api.point_boost;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.api.points.PointsResponse;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.points.PointsInfo;

import java.util.Map;

import okhttp3.Response;

/**
* Asks the server to activate the point boost with the given uuid.
*/
public class ActivatePointBoostRequest extends AuthenticatedApiRequest<ActivatePointBoostRequest.ActivatePointBoostResponse> {
    private static final String BONUS_UUID = "bonus_uuid";

    public ActivatePointBoostRequest(String uuid) {
        super(AuthHelper.getSessionToken());

        addArg(BONUS_UUID, uuid);
    }

    @Override
    protected String endpoint() {
        return "v1/bonus_points/activate";
    }

    @Override
    protected ActivatePointBoostResponse parseResponse(Response response) {
        return new ActivatePointBoostResponse(response);
    }

    public static class ActivatePointBoostResponse extends JanaApiResponse implements PointsResponse {
        private PointsInfo pointsInfo;

        public ActivatePointBoostResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();

            // The key here is points_info, plural, unlike the point_info key read by the page load
            // report.
            this.pointsInfo = PointsInfo.fromMap(getResponseDataItem(Map.class, "points_info"));
            // as long as we don't get a points map back, we don't consider this a success
            if (this.pointsInfo == null) {
                setSuccessful(false);
            }
        }

        @Override
        public PointsInfo getPointsInfo() {
            // Null when the reply had no usable points map; isSuccessful() is then false as well.
            return pointsInfo;
        }
    }
}
