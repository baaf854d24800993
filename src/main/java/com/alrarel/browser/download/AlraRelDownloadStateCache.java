/*
 * Keeps a process-wide map from download GUID to the latest DownloadItem, fed by download list
 * callbacks, and derives a speed stat from it. A full retrieval replaces the whole map, creation
 * and update overwrite one entry, and removal drops one. The isOffTheRecord flags are ignored, so
 * both kinds of download share the same map. trackDownloadSpeedBytes reads an item's start time
 * from this map, so it only reports for downloads seen through these callbacks.
 */
package com.alrarel.browser.download;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import java.util.HashMap;
import java.util.List;

import org.chromium.base.Log;
import org.chromium.chrome.browser.download.DownloadInfo;
import org.chromium.chrome.browser.download.DownloadItem;

/**
 * Tracks Chromes internal download state and provides a few other helper methods
 * which gather download stats.
 */
public class AlraRelDownloadStateCache {
    private static final String TAG = AlraRelDownloadStateCache.class.getSimpleName();

    /**
     * Static, so every caller shares one map; keys are GUIDs from each item's DownloadInfo, and a
     * later put for the same GUID replaces the earlier item.
     */
    private static final HashMap<String, DownloadItem> knownDownloads = new HashMap<>();

    public static void onAllDownloadsRetrieved(List<DownloadItem> allItems, boolean isOffTheRecord) {
        // Clearing first drops items absent from the new list; an empty list leaves the map empty.
        knownDownloads.clear();
        for (final DownloadItem item : allItems) {
            knownDownloads.put(item.getDownloadInfo().getDownloadGuid(), item);
        }
    }

    /**
     * Creation and update are handled the same way, since a put both inserts and overwrites.
     */
    public static void onDownloadItemCreated(DownloadItem item) {
        knownDownloads.put(item.getDownloadInfo().getDownloadGuid(), item);
    }

    public static void onDownloadItemUpdated(DownloadItem item) {
        knownDownloads.put(item.getDownloadInfo().getDownloadGuid(), item);
    }

    public static void onDownloadItemRemoved(String guid, boolean isOffTheRecord) {
        knownDownloads.remove(guid);
    }

    /**
     * Returns null for a GUID never added or already removed.
     */
    public static DownloadItem getDownloadByGuid(String guid) {
        return knownDownloads.get(guid);
    }

    /**
     * Calculate the download speed of bytes received per second and sends a stat
     * of DOWNLOAD_SPEED
     */
    public static void trackDownloadSpeedBytes(DownloadInfo downloadInfo) {
        // The item is looked up by GUID because the start time comes from the cached DownloadItem,
        // not from the DownloadInfo passed in.
        DownloadItem item = AlraRelDownloadStateCache.getDownloadByGuid(downloadInfo.getDownloadGuid());
        if (item == null) {
            Log.w(TAG, "Cannot retrieve download item for GUID " + downloadInfo.getDownloadGuid());
        } else {
            long startedAt = item.getStartTime();
            long bytesReceived = downloadInfo.getBytesReceived();
            // Integer division by 1000 truncates: a difference of 10500 gives 10, and any
            // difference under 1000 gives 0.
            long timeInterval = (Clock.getInstance().getTime() - startedAt) / 1000;
            // Skips the stat when the interval is 0, which also avoids dividing by zero; 5000000
            // bytes over an interval of 10 reports 500000.
            if (timeInterval > 0) {
                long speedPerSecond = bytesReceived / timeInterval;
                CounterClient.count(TrackingStrings.DOWNLOAD_SPEED.value(), String.valueOf(speedPerSecond),
                        String.valueOf(bytesReceived));
            }
        }
    }
}
