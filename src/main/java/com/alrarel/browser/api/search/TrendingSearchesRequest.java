/*
 * Sends a signed request to v1/trending_searches and exposes the parsed reply through getters.
 * Only a successful response fills the trending queries, source, URL and timestamp. Otherwise
 * parseExtra sets nothing, so the getters return null and a timestamp of zero.
 */
package com.alrarel.browser.api.search;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class TrendingSearchesRequest extends SignedJanaApiRequest<TrendingSearchesRequest.TrendingSearchResponse> {

    @Override protected String endpoint() {
        return "v1/trending_searches";
    }

    @Override public TrendingSearchResponse parseResponse(Response response) {
        return new TrendingSearchResponse(response);
    }

    public static class TrendingSearchResponse extends JanaApiResponse {

        private static final String TRENDING_SEARCH_KEY = "trending_searches";
        private static final String URL_KEY = "url";
        private static final String SOURCE_KEY = "source";

        private List<String> queries;
        /**
         * Comes from the shared Clock when the response is parsed, not from the response body.
         */
        private long timestamp;
        private String url;
        private String source;

        public TrendingSearchResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            if (isSuccessful()) {
                // The raw ArrayList is cast to List<String> without checking its elements, so a
                // non-string entry fails only when it is read as a String.
                queries = (List) getResponseDataItem(ArrayList.class, TRENDING_SEARCH_KEY);
                // source and url are read with an empty-string default, while queries has none.
                source = getResponseDataItem(String.class, SOURCE_KEY, "");
                timestamp = Clock.getInstance().getTime();
                url = getResponseDataItem(String.class, URL_KEY, "");
            }
        }

        public List<String> getQueries() {
            return queries;
        }

        public String getSource() {
            return source;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getUrl() {
            return url;
        }
    }
}
