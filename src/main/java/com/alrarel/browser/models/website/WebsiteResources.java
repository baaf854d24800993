/*
 * Converts a list of website entries to and from a JSON array of objects keyed website_url,
 * website_name, website_icon_url and website_timestamp. The string constructor parses each element
 * and tags it SOURCE_JANA; toJson writes the same four keys back but not the source, so a round
 * trip turns a SOURCE_CHROME entry into SOURCE_JANA.
 */
package com.alrarel.browser.models.website;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsiteResources {
    private static final String TAG = WebsiteResources.class.getSimpleName();

    private List<WebsiteResource> websiteResources;

    private static final String WEBSITE_URL_KEY = "website_url";
    private static final String WEBSITE_NAME_KEY = "website_name";
    private static final String WEBSITE_ICON_URL_KEY = "website_icon_url";
    private static final String WEBSITE_TIMESTAMP_KEY = "website_timestamp";

    public WebsiteResources(String json) {
        websiteResources = new ArrayList<>();

        // Parsing stops at the first JSONException and entries read before it stay in the list: if
        // the second of three elements is not an object, only the first is kept, and invalid JSON
        // leaves the list empty.
        try {
            JSONArray websites = new JSONArray(json);

            for (int x = 0; x < websites.length(); x++) {
                JSONObject rawWebsiteResource = websites.getJSONObject(x);
                // A missing key becomes null, and a missing timestamp becomes 0.
                String url = rawWebsiteResource.has(WEBSITE_URL_KEY) ?
                        rawWebsiteResource.getString(WEBSITE_URL_KEY) : null;
                String name = rawWebsiteResource.has(WEBSITE_NAME_KEY) ?
                        rawWebsiteResource.getString(WEBSITE_NAME_KEY) : null;
                String iconUrl = rawWebsiteResource.has(WEBSITE_ICON_URL_KEY) ?
                        rawWebsiteResource.getString(WEBSITE_ICON_URL_KEY) : null;
                Long timestamp = rawWebsiteResource.has(WEBSITE_TIMESTAMP_KEY) ?
                        rawWebsiteResource.getLong(WEBSITE_TIMESTAMP_KEY) : 0L;
                websiteResources.add(new WebsiteResource(name, url, iconUrl, timestamp, WebsiteResource.SOURCE_JANA));
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to decode json: " + json);
        }
    }

    public WebsiteResources(List<WebsiteResource> resources) {
        // Keeps the caller's list itself, so later changes to it show up here and in getResources.
        this.websiteResources = resources;
    }

    public JSONArray toJson() {
        JSONArray websites = new JSONArray();

        for (WebsiteResource websiteResource : websiteResources) {
            JSONObject rawWebsiteResource = new JSONObject();
            try {
                // Putting a null value leaves the key out, which the string constructor reads back
                // as null.
                rawWebsiteResource.put(WEBSITE_URL_KEY, websiteResource.getWebsiteUrl());
                rawWebsiteResource.put(WEBSITE_NAME_KEY, websiteResource.getWebsiteName());
                rawWebsiteResource.put(WEBSITE_ICON_URL_KEY, websiteResource.getWebsiteIconUrl());
                rawWebsiteResource.put(WEBSITE_TIMESTAMP_KEY, websiteResource.getTimestamp());
            }
            catch (JSONException e) {
                Log.d(TAG, "Failed to encode json");
            }
            websites.put(rawWebsiteResource);
        }

        return websites;
    }

    public List<WebsiteResource> getResources() {
        return websiteResources;
    }
}
