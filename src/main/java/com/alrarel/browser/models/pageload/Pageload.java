/*
 * Holds one page load as a URL, a foreground session id and a timestamp, all fixed at construction
 * and read through getters. asMap turns the same three values into a string-keyed map for callers
 * that need key/value form.
 */
package com.alrarel.browser.models.pageload;

import java.util.HashMap;
import java.util.Map;

public class Pageload {
    private static final String URL = "url";
    private static final String FOREGROUND_SESSION_ID = "foreground_session_id";
    private static final String TIMESTAMP = "timestamp";
    private final String url;
    private final String foregroundSessionId;
    private final long timestamp;

    /**
     * The argument order (url, timestamp, session id) differs from the field order, so callers
     * must pass the timestamp second.
     */
    public Pageload(final String url, final long timestamp, final String foregroundSessionId) {
        this.url = url;
        this.foregroundSessionId = foregroundSessionId;
        this.timestamp = timestamp;
    }

    /**
     * Builds a new HashMap on every call, so callers may change it freely. The timestamp is boxed
     * to a Long, and a null url or session id is stored as a null value.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> pageloadMap = new HashMap<>();

        pageloadMap.put(URL, url);
        pageloadMap.put(FOREGROUND_SESSION_ID, foregroundSessionId);
        pageloadMap.put(TIMESTAMP, timestamp);

        return pageloadMap;
    }

    public String getUrl() {
        return url;
    }

    public String getForegroundSessionID() {
        return foregroundSessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
