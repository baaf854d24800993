/*
 * Sends a signed request to v1/issue_rewarded_video_boost and reduces the reply to one outcome.
 * parseResponse wraps the OkHttp Response in IssueRewardedVideoBoostResponse, whose parseExtra
 * folds the body's success value into the successful flag.
 */
package com.alrarel.browser.api.rewarded_video;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class IssueRewardedVideoBoostRequest
        extends SignedJanaApiRequest<IssueRewardedVideoBoostRequest.IssueRewardedVideoBoostResponse> {

    public IssueRewardedVideoBoostRequest() {}

    @Override protected String endpoint() {
        return "v1/issue_rewarded_video_boost";
    }

    @Override protected IssueRewardedVideoBoostResponse parseResponse(Response response) {
        return new IssueRewardedVideoBoostResponse(response);
    }

    public static class IssueRewardedVideoBoostResponse extends JanaApiResponse {

        public static final String SUCCESS_KEY = "success";
        private boolean success;

        public IssueRewardedVideoBoostResponse(Response response) {
            super(response);
        }

        @Override
        public void parseExtra() {
            // An empty body, or a response already marked unsuccessful, is set to failed without
            // reading the success key.
            if (responseData.isEmpty() || !isSuccessful()) {
                setSuccessful(false);
                return;
            }

            // The body's value replaces the earlier result, so a successful response carrying
            // false is still reported as failed.
            success = (Boolean) getResponseDataItem(Boolean.class, SUCCESS_KEY);
            setSuccessful(success);
        }
    }
}
