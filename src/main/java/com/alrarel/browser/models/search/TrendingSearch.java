/*
 * Holds one trending search query with its position and display location, and builds the URL that
 * runs it. getSearchUrl sanitizes and UTF-8 form-encodes the query, then appends it to one of two
 * prefixes. With no search URL given, the prefix is the base URL from SearchManager. Otherwise the
 * given search URL is used, and checkAndAddCountryParam adds the user's country unless a country
 * parameter is already there.
 */
package com.alrarel.browser.models.search;

import com.alrarel.browser.managers.search.SearchManager;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.chromium.base.Log;
import org.chromium.chrome.browser.omnibox.OmniboxViewUtil;

/**
 * Model class to represent a single trending search.
 */
public class TrendingSearch {
    private static final String TAG = TrendingSearch.class.getSimpleName();
    private static final String COUNTRY_PARAM = "country";

    private String query;
    private TrendingSearches.DisplayLocation displayLocation;
    private String searchUrl;
    private int index;

    public TrendingSearch(String query, int index, TrendingSearches.DisplayLocation displayLocation, String searchUrl) {
        setQuery(query);
        setIndex(index);
        setDisplayLocation(displayLocation);
        setSearchUrl(searchUrl);
    }

    public String getQuery() {
        return query;
    }

    private void setQuery(String query) {
        this.query = query;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TrendingSearches.DisplayLocation getDisplayLocation() {
        return displayLocation;
    }

    private void setDisplayLocation(TrendingSearches.DisplayLocation displayLocation) {
        this.displayLocation = displayLocation;
    }

    public String getSearchUrl() {
        // If UTF-8 encoding throws, the error is logged and the sanitized but unencoded text is
        // used instead.
        String encodedSearchQuery = OmniboxViewUtil.sanitizeTextForPaste(StringUtils.nullToEmpty(query));
        try {
            encodedSearchQuery = URLEncoder.encode(encodedSearchQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "error while encoding query. " + e.getMessage());
        }
        // Only a custom search URL gets the country check. Example: a search URL ending in "?q="
        // with query "red shoes" becomes "...?q=red+shoes", and since no country key is present,
        // "&country=" plus LocaleHelper.getCountry() is appended.
        if (StringUtils.isBlank(searchUrl)) {
            return SearchManager.getBaseSearchUrl() + encodedSearchQuery;
        } else {
            String url = searchUrl + encodedSearchQuery;
            return checkAndAddCountryParam(url);
        }
    }

    /**
     * Check if url contains country parameter in it. If not then add the user's current country to the url.
     *
     * @param url the url check for country parameter
     * @return the url with country parameter.
     */
    private static String checkAndAddCountryParam(String url) {
        if (url == null) {
            return null;
        }
        try {
            URL trendingSearchUrl = new URL(url);
            String urlQuery = trendingSearchUrl.getQuery();
            // A URL without a query string yields no pairs, so the loop is skipped and "?" starts
            // the new query below.
            String[] queryValues = urlQuery == null ? new String[0] : urlQuery.split("&");
            for (String queryValue : queryValues) {
                String[] keyValueArr = queryValue.split("=");
                // Only the key before "=" is compared, so "country=de" or a bare "country" both
                // count as present and leave the URL unchanged.
                if (keyValueArr[0].equals(COUNTRY_PARAM))
                    return url;
            }

            // We could not find country parameter in string. So add it.
            String userCountry = LocaleHelper.getCountry();
            String countryParam = (urlQuery == null ? "?" : "&") + COUNTRY_PARAM + "=" + userCountry;
            url += countryParam;
        } catch (MalformedURLException ignored) {
        }

        // A malformed URL skips the country step and is returned exactly as given.
        return url;
    }

    private void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }
}
