package com.alrarel.browser.models.content;

import com.ralvonix.apiclient.util.MapUtil;

import java.util.Map;

public class ContentFeed {
    private static final String ENABLED = "enabled";
    private static final String TAG = "tag";
    private static final String SOURCE = "source";
    private static final String UUID = "uuid";
    private static final String URL = "url";

    private final boolean enabled;
    private final String tag;
    private final String source;
    private final String uuid;
    private final String url;

    public ContentFeed(final boolean enabled, final String tag, final String source, final String uuid, final String url) {
        this.enabled = enabled;
        this.tag = tag;
        this.source = source;
        this.uuid = uuid;
        this.url = url;
    }

    /**
     * Builds a feed from a response map, or returns null when enabled, tag, source, uuid or url is missing,
     * so callers must check for null.
     */
    public static ContentFeed fromMap(final Map<String, Object> map) {
        // enabled is part of the null check below; it is unboxed into a primitive boolean
        // only after that check.
        final Boolean enabled = (Boolean) MapUtil.getResponseDataItem(map, Boolean.class, ENABLED);
        final String tag = MapUtil.getResponseDataItem(map, String.class, TAG);
        final String source = MapUtil.getResponseDataItem(map, String.class, SOURCE);
        final String uuid = MapUtil.getResponseDataItem(map, String.class, UUID);
        final String url = MapUtil.getResponseDataItem(map, String.class, URL);

        if (enabled == null || tag == null || source == null || uuid == null || url == null) {
            return null;
        }

        return new ContentFeed(enabled, tag, source, uuid, url);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns only the tag, so logging or concatenating a feed shows just its tag.
     */
    @Override
    public String toString() {
        return tag;
    }
}
