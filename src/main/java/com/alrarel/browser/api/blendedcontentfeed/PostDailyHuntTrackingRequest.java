/*
 * Collects view events for content items and posts them as one JSON body to the tracking host's
 * v2/syndication/tracking endpoint. Callers set the viewed date and add events with addViewEvent
 * before the body is built. getBodyAsJson serializes the state at that moment, and parseResponse
 * discards the reply.
 */
package com.alrarel.browser.api.blendedcontentfeed;

import com.alrarel.browser.api.dailyhunt.DailyHuntRequest;
import com.alrarel.browser.api.dailyhunt.DailyHuntResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDailyHuntTrackingRequest extends DailyHuntRequest<PostDailyHuntTrackingRequest.PostDailyHuntTrackingResponse> {
    public static final String KEY_ID = "id";
    public static final String KEY_TRACK_DATE = "trackData";
    public static final String KEY_VIEWED_DATE = "viewedDate";
    public static final String KEY_STORIES = "stories";

    /**
     * Maps item id to its trackData; adding the same id again replaces the earlier trackData, so
     * each id appears once in the body.
     */
    private Map<String, String> items;
    /**
     * Stays 0 until setViewedDate is called.
     */
    private long viewedDate;

    public PostDailyHuntTrackingRequest() {
        super("POST");
        this.items = new HashMap<>();
    }

    @Override
    public String getBaseURL() {
        return "http://track.dailyhunt.in/api/";
    }

    @Override
    public String endpoint() {
        return "v2/syndication/tracking";
    }

    public void setViewedDate(long viewedDate) {
        this.viewedDate = viewedDate;
    }

    public void addViewEvent(String id, String trackData) {
        items.put(id, trackData);
    }

    public Map<String, String> getItems() { return items; }
    public long getViewedDate() {
        return viewedDate;
    }

    @Override
    public String getBodyAsJson() throws JSONException{
        // Builds, for example, {"viewedDate":5,"stories":[{"id":"a","trackData":"t"}]}. Stories
        // follow HashMap order, and with no events the array is empty.
        JSONObject payload = new JSONObject();
        payload.put(KEY_VIEWED_DATE, viewedDate);

        JSONArray payloadArray = new JSONArray();
        for(String itemId: items.keySet()) {
            JSONObject itemObject = new JSONObject();
            itemObject.put(KEY_ID, itemId);
            itemObject.put(KEY_TRACK_DATE, items.get(itemId));
            payloadArray.put(itemObject);
        }
        payload.put(KEY_STORIES,payloadArray);

        return payload.toString();
    }

    @Override
    public PostDailyHuntTrackingResponse parseResponse(Response response) {
        // Closes the body so the connection is released and returns null, so callers get no
        // response object back.
        if(response != null && response.body() != null)
            response.body().close();
        return null;
    }


    public static class PostDailyHuntTrackingResponse extends DailyHuntResponse {
        public PostDailyHuntTrackingResponse(Response response) {
            super(response);
        }
    }

}
