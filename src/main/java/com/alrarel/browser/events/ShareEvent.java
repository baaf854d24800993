/*
 * Holds the data for a share action: an id, an int title value, and an optional link URL and image
 * URL. Instances are built with the nested Builder. Its constructor takes the id and title,
 * setLinkUrl and setImageUrl may be chained in any order, and build copies all four values. URLs
 * never set stay null in the event. The class is Serializable, so all four field values are kept
 * when an instance is serialized.
 */
package com.alrarel.browser.events;

import java.io.Serializable;

/**
 * This class represents a set of data we need to fire off a 'Share' event.
 */
public class ShareEvent implements Serializable {

    private String id;
    private int shareActivityTitle;
    private String linkUrl;
    private String imageUrl;

    /**
     * Copies the builder's values, so changing the builder afterwards does not affect this event.
     */
    public ShareEvent(Builder builder) {
        this.id = builder.id;
        this.shareActivityTitle = builder.title;
        this.linkUrl = builder.linkUrl;
        this.imageUrl = builder.imageUrl;
    }

    public String getEventId() {
        return this.id;
    }

    public int getShareActivityTitleId() {
        return this.shareActivityTitle;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public static class Builder {
        private String id;
        private int title;
        private String linkUrl;
        private String imageUrl;

        public Builder(String id, int title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Returns the same builder so calls can be chained; a second call overwrites the first
         * URL.
         */
        public Builder setLinkUrl(String url) {
            this.linkUrl = url;
            return this;
        }

        public Builder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public ShareEvent build() {
            return new ShareEvent(this);
        }
    }
}
