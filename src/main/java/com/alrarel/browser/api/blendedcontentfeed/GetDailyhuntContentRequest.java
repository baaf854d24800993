/*
 * Builds GET requests for v2/syndication/items in two ways: the first page from a language and
 * page size, and each later page by copying the query arguments of a next-page URL.
 * isFirstPageRequest records which constructor was used, so the caller can tell a first page from
 * a continuation.
 */
package com.alrarel.browser.api.blendedcontentfeed;

import com.alrarel.browser.api.dailyhunt.DailyHuntRequest;
import com.alrarel.browser.api.dailyhunt.DailyHuntResponse;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Response;

public class GetDailyhuntContentRequest extends DailyHuntRequest<GetDailyhuntContentRequest.GetDailyhuntContentResponse> {

    private static final String LANG_CODE = "langCode";
    private static final String CHANNEL_ID = "cid";
    private static final String PAGE_SIZE = "pageSize";

    private boolean isFirstPageRequest;

    public GetDailyhuntContentRequest(String langCode, int pageSize) {
        super("GET");
        isFirstPageRequest = true;

        // The first page always asks for channel id 1 along with the language and page size.
        addQueryParam(CHANNEL_ID, 1);
        addQueryParam(LANG_CODE, langCode);
        addQueryParam(PAGE_SIZE, pageSize);
    }

    public GetDailyhuntContentRequest(String url) {
        super("GET");
        isFirstPageRequest = false;

        String query = "";
        try{
            // getQuery returns null when the URL has no query part, and a malformed URL is counted
            // and leaves the query empty, so neither case adds parameters.
            query = new URL(url).getQuery();
        }
        catch (MalformedURLException e) {
            CounterClient.count(TrackingStrings.DAILYHUNT, TrackingStrings.ERROR,TrackingStrings.BAD_URL, TrackingStrings.NEXT);
        }

        // Copy the next-page URL's query arguments; skip missing queries and arguments without a value
        if (query == null || query.isEmpty()) {
            return;
        }
        String[] queryArgs = query.split("&");
        for(String arg: queryArgs) {
            // The limit of 2 splits on the first "=" only, so "a=b=c" gives key "a" and value
            // "b=c", while "flag" and "x=" are skipped as having no value.
            String[] keyValue = arg.split("=", 2);
            if (keyValue.length > 1 && !keyValue[1].isEmpty()) {
                addQueryParam(keyValue[0], keyValue[1]);
            }
        }
    }

    @Override
    public String endpoint() {
        return "v2/syndication/items";
    }

    @Override
    public GetDailyhuntContentResponse parseResponse(Response response) {
        return new GetDailyhuntContentResponse(response);
    }

    public boolean getIsFirstPageRequest() {
        return isFirstPageRequest;
    }

    public static class GetDailyhuntContentResponse extends DailyHuntResponse {
        public GetDailyhuntContentResponse(Response response) {
            super(response);
        }

        public String getRawResponseData() {
            return rawResponseData.toString();
        }
    }

}
