package com.alrarel.browser.api.blendedcontentfeed;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

/**
 * Requests the blended content feed; the first_page flag tells the server whether this is the
 * first page, and offset how many of the feed's cards the app already holds (where a later page
 * starts).
 */
public class GetContentFeedRequest extends SignedJanaApiRequest<GetContentFeedRequest.GetContentFeedResponse> {
    private static final String FIRST_PAGE = "first_page";
    private static final String OFFSET = "offset";

    public GetContentFeedRequest(boolean first_page, int offset) {
        addArg(FIRST_PAGE, first_page);
        addArg(OFFSET, offset);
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
