/*
 * Turns one feed item from a response map into an immutable value with a publish time and string
 * fields. fromMap reads every key through MapUtil, returns null if any required value comes back
 * null, and otherwise calls the constructor; image is the one value it does not require.
 */
package com.alrarel.browser.models.content;

import com.ralvonix.apiclient.util.MapUtil;

import java.util.Map;

public class ContentFeedEntry {
    private static final String UUID = "uuid";
    private static final String TAG = "tag";
    private static final String FEED_UUID = "feed_uuid";
    private static final String TITLE = "title";
    private static final String SUMMARY = "summary";
    private static final String IMAGE = "image";
    private static final String PUBLISHED_AT = "published_at";
    private static final String LINK = "link";
    private static final String SOURCE = "source";

    private final String uuid;
    private final String tag;
    private final String feedUuid;
    private final String title;
    private final String summary;
    private final String image;
    /**
     * Kept as a long; fromMap accepts any Number here.
     */
    private final long publishedAt;
    private final String link;
    private final String source;

    /**
     * Does no null checks itself, so direct callers may pass nulls, as the all-null loading
     * placeholder subclass does.
     */
    public ContentFeedEntry(final String uuid, final String tag, final String feedUuid, final String title, final String summary, final String image, final long publishedAt, final String link, final String source) {
        this.uuid = uuid;
        this.tag = tag;
        this.feedUuid = feedUuid;
        this.title = title;
        this.summary = summary;
        this.image = image;
        this.publishedAt = publishedAt;
        this.link = link;
        this.source = source;
    }

    /**
     * Returns null rather than throwing when a required field is absent, so callers must check the
     * result.
     */
    public static ContentFeedEntry fromMap(final Map<String, Object> map) {
        final String feedUuid = MapUtil.getResponseDataItem(map, String.class, FEED_UUID);
        final String tag = MapUtil.getResponseDataItem(map, String.class, TAG);
        final  String uuid = MapUtil.getResponseDataItem(map, String.class, UUID);
        final String title = MapUtil.getResponseDataItem(map, String.class, TITLE);
        final String image = MapUtil.getResponseDataItem(map, String.class, IMAGE);
        final String summary = MapUtil.getResponseDataItem(map, String.class, SUMMARY);
        final Number publishedAt = MapUtil.getResponseDataItem(map, Number.class, PUBLISHED_AT);
        final String link = MapUtil.getResponseDataItem(map, String.class, LINK);
        final String source = MapUtil.getResponseDataItem(map, String.class, SOURCE);

        // image is not in this check, so an entry without an image still parses and getImage can
        // return null.
        if (feedUuid == null || tag == null || uuid == null || title == null || summary == null ||
                publishedAt == null || link == null || source == null) {
            return null;
        }

        // longValue drops any fraction, so a published_at of 1700000000.9 becomes 1700000000;
        // arguments follow the constructor order, with uuid and tag before feedUuid.
        return new ContentFeedEntry(uuid, tag, feedUuid, title, summary, image, publishedAt.longValue(), link, source);
    }

    public String getUuid() {
        return uuid;
    }

    public String getTag() {
        return tag;
    }

    public String getFeedUuid() {
        return feedUuid;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Null when the map had no image value, since fromMap allows that.
     */
    public String getImage() {
        return image;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }
}
