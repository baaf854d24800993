package com.alrarel.browser.models.content;

/**
 * Represents a content feed entry for an entry to show to the user while a content feed is loading.
 * Has no data, is used to indicate that this entry is a "Loading..." entry.
 */
public class LoadingContentFeedEntry extends ContentFeedEntry {
    public LoadingContentFeedEntry() {
        // Every field is null and publishedAt is 0; check the type before reading fields.
        super(null, null, null, null, null, null, 0, null, null);
    }
}
