package com.alrarel.browser.api.dailyhunt;

import java.util.ArrayList;
import java.util.List;

/**
 * One news story of the DailyHunt syndication feed, as Gson reads it from a row of the feed.
 * Missing fields stay null (or 0 for the publish time); the image list is never null.
 */
public class DailyHuntNewsModel {
    private String id;
    private String trackData;
    private String title;
    private String source;
    /** Milliseconds since the epoch. */
    private long publishTime;
    /** Image URL templates, with {CMD}, {W}, {H} and {Q} to fill in. */
    private List<String> images;
    private String deepLinkUrl;

    public String getId() {
        return id;
    }

    public String getTrackData() {
        return trackData;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public List<String> getImages() {
        return images != null ? images : new ArrayList<>();
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }
}
