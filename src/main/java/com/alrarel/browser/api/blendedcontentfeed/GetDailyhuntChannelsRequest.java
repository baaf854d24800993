/*
 * Asks for the list of channels in one language with a GET to v2/syndication/channels; the
 * response type adds nothing to DailyHuntResponse.
 */
package com.alrarel.browser.api.blendedcontentfeed;

import com.alrarel.browser.api.dailyhunt.DailyHuntRequest;
import com.alrarel.browser.api.dailyhunt.DailyHuntResponse;

public class GetDailyhuntChannelsRequest extends DailyHuntRequest<GetDailyhuntChannelsRequest.GetDailyhuntChannelsResponse> {

    private static final String LANG_CODE = "langCode";

    /**
     * The language code is sent as the langCode query parameter, and the superclass call fixes the
     * HTTP method to GET.
     */
    public GetDailyhuntChannelsRequest(String langCode) {
        super("GET");
        addQueryParam(LANG_CODE, langCode);
    }

    @Override
    public String endpoint() {
        return "v2/syndication/channels";
    }

    @Override
    public GetDailyhuntChannelsResponse parseResponse(okhttp3.Response response) {
        return new GetDailyhuntChannelsResponse(response);
    }

    public static class GetDailyhuntChannelsResponse extends DailyHuntResponse {

        public GetDailyhuntChannelsResponse(okhttp3.Response response) {
            super(response);
        }
    }

}
