/*
 * Asks v1/content/get_all_categories for every content category and turns the reply into a list of
 * ContentFeed objects. parseExtra walks each top-level key of the response data. Each value that
 * is a map is handed to ContentFeed.fromMap, and the results are collected in the order the key
 * set yields them.
 */
package com.alrarel.browser.api.content;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.models.content.ContentFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class FetchContentCategoriesRequest extends SignedJanaApiRequest<FetchContentCategoriesRequest.ContentCategoriesResponse> {
    private static final String TAG = FetchContentCategoriesRequest.class.getSimpleName();

    public static final String CATEGORIES = "categories";

    @Override
    protected String endpoint() {
        return "v1/content/get_all_categories";
    }

    @Override
    protected ContentCategoriesResponse parseResponse(Response httpResponse) {
        return new ContentCategoriesResponse(httpResponse);
    }

    public static class ContentCategoriesResponse extends JanaApiResponse {

        private List<ContentFeed> categories;

        public ContentCategoriesResponse(Response httpResponse) {
            super(httpResponse);
        }

        @Override
        public void parseExtra() {
            // A fresh list is made on each parse, so getCategories returns an empty list, not
            // null, when no entry converts.
            categories = new ArrayList<>();

            for (String key: responseData.keySet()) {
                Map<String, Object> categoryMap = getResponseDataItem(Map.class, key);
                // Values that are not maps, or are missing, are skipped here. Feeds that fromMap
                // rejects as null are skipped below.
                if (categoryMap != null) {
                    ContentFeed feed = ContentFeed.fromMap(categoryMap);
                    if (feed != null) {
                        categories.add(feed);
                    }
                }
            }
        }

        public List<ContentFeed> getCategories() {
            return categories;
        }
    }
}
