// Stand-in for Chromium's org.chromium.components.offline_items_collection.ContentId (Chromium is
// the browser host this app is built on and is not in the tree): names a download.
package org.chromium.components.offline_items_collection;

public class ContentId {
    public final String namespace;
    public final String id;

    public ContentId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }
}
