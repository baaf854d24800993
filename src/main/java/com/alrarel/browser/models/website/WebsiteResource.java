/*
 * Holds one saved website entry: name, URL, icon URL, timestamp and a source tag (SOURCE_CHROME or
 * SOURCE_JANA). Everything except the URL is fixed at construction, and the title is always the
 * same string as the name.
 */
package com.alrarel.browser.models.website;

public class WebsiteResource {
    public static final String SOURCE_CHROME = "chrome";
    public static final String SOURCE_JANA = "jana";

    private final String websiteName;
    private String websiteUrl;
    private final String websiteIconUrl;
    private final String websiteTitle;
    /**
     * Boxed, but the constructor takes a primitive long, so it is never null and the unboxing in
     * getTimestamp cannot fail.
     */
    private final Long timestamp;
    private final String source;

    public WebsiteResource(String name, String website, String iconUrl, long timestamp, String source) {
        this.websiteUrl = website;
        this.websiteName = name;
        this.websiteIconUrl = iconUrl;
        this.websiteTitle = name;
        this.timestamp = timestamp;
        this.source = source;
    }

    public String getWebsiteUrl() {
        return this.websiteUrl;
    }

    public void setWebsiteUrl(String url) {
        this.websiteUrl = url;
    }

    public String getWebsiteName() {
        return this.websiteName;
    }

    public String getWebsiteIconUrl() {
        return this.websiteIconUrl;
    }

    public String getWebsiteTitle() {
        return this.websiteTitle;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getSource() {
        return this.source;
    }
}
