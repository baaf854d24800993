package com.alrarel.browser.api.blendedcontentfeed;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

/**
 * Requests the blended content feed; the first_page flag tells the server whether this is the
 * first page.
 */
public class GetContentFeedRequest extends SignedJanaApiRequest<GetContentFeedRequest.GetContentFeedResponse> {
    private static final String FIRST_PAGE = "first_page";

    public GetContentFeedRequest(boolean first_page) {
        addArg(FIRST_PAGE, first_page);
    }

    @Override
    protected String endpoint() {
        return "v1/blended_content/get_dailyhunt_feed";
    }

    @Override
    protected GetContentFeedResponse parseResponse(okhttp3.Response response) {
        return new GetContentFeedResponse(response);
    }

    static public class GetContentFeedResponse extends JanaApiResponse {
        public GetContentFeedResponse(okhttp3.Response response) {
            super(response);
        }

        /**
         * Returns the base response's raw data as a string, for parsing elsewhere.
         */
        public String getRawResponseData() {
            return rawResponseData.toString();
        }
    }
}
