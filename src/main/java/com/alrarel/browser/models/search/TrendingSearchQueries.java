/*
 * Holds a batch of trending query strings with their source, search URL and last-update time. It
 * converts the batch to and from JSON using the same four keys, so toJSON output can be fed back
 * to the string constructor. A batch counts as loaded only when it was built from JSON that parsed
 * to the end. needsRefresh combines that flag with a two-hour expiry measured against Clock.
 */
package com.alrarel.browser.models.search;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to represent collection of trending search queries.
 */
public class TrendingSearchQueries {
    private static final String TRENDING_SEARCH_KEY = "trending_searches";
    private static final String SOURCE_KEY = "source";
    private static final String LAST_UPDATED_KEY = "last_updated";
    private static final String URL_KEY = "url";
    // 2 hrs duration
    private static final long TTL = 2 * 60 * 60 * 1000;

    private List<String> queries;
    private String source;
    private String searchUrl;
    private long lastUpdated;
    private boolean loaded;

    public TrendingSearchQueries() {
        loaded = false;
        // -1 marks "never updated"; needsRefresh relies on loaded being false here rather than on
        // this value.
        lastUpdated = -1;
        source = null;
        searchUrl = null;
        queries = new ArrayList<>();
        source = "";
        searchUrl = "";
    }

    public TrendingSearchQueries(String jsonStr) {
        this();
        if (!StringUtils.isBlank(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has(TRENDING_SEARCH_KEY)) {
                    JSONArray jsonQueries = jsonObject.getJSONArray(TRENDING_SEARCH_KEY);
                    if (jsonQueries.length() > 0) {
                        for (int i = 0; i < jsonQueries.length(); i++) {
                            // A JSONException anywhere in this block abandons the remaining keys,
                            // keeps whatever was already read, and leaves loaded false.
                            queries.add(jsonQueries.getString(i));
                        }
                    }
                }
                if (jsonObject.has(SOURCE_KEY)) {
                    source = jsonObject.getString(SOURCE_KEY);
                }
                if (jsonObject.has(LAST_UPDATED_KEY)) {
                    lastUpdated = jsonObject.getLong(LAST_UPDATED_KEY);
                }
                if (jsonObject.has(URL_KEY))
                    searchUrl = jsonObject.getString(URL_KEY);
                // Loaded is set even when none of the keys was present, e.g. for the string "{}".
                loaded = true;
            } catch (JSONException ignored) {
            }
        }
    }

    public JSONObject toJSON() {
        if (queries == null) queries = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(TRENDING_SEARCH_KEY, new JSONArray(queries));
            jsonObject.put(SOURCE_KEY, source);
            jsonObject.put(URL_KEY, searchUrl);
            jsonObject.put(LAST_UPDATED_KEY, lastUpdated);
        } catch (JSONException ignored) {
            // Callers receive null rather than a partially filled object when a put fails.
            jsonObject = null;
        }
        return jsonObject;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * @return true if this object has no valid trending searches
     */
    public boolean isEmpty() {
        return queries == null || queries.isEmpty();
    }

    public boolean needsRefresh() {
        // With TTL = 7,200,000 ms, a batch updated at time 1,000,000 needs a refresh once Clock
        // reports more than 8,200,000. A loaded batch lacking last_updated keeps -1 and expires as
        // soon as the clock passes 7,199,999.
        return !isLoaded() ||
                ((lastUpdated + TTL) < Clock.getInstance().getTime());
    }

    public String getSource() {
        return source;
    }

    public List<String> getQueries() {
        // Creates the list lazily because setQueries may store null. The returned list is the live
        // field, so changes to it alter this object.
        if (queries == null) queries = new ArrayList<>();
        return queries;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setQueries(List<String> queries) {
        this.queries = queries;
    }

    public void setSearchUrl(String url) {
        this.searchUrl = url;
    }
}
