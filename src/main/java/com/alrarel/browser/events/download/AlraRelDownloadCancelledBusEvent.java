package com.alrarel.browser.events.download;

import org.chromium.chrome.browser.download.DownloadItem;

/**
 * An event raised when a download has been canceled
 */
public class AlraRelDownloadCancelledBusEvent {

    /**
     * Stored as passed, without a copy or null check.
     */
    public final DownloadItem downloadItem;

    /**
     * @param downloadItem information about the download
     */
    public AlraRelDownloadCancelledBusEvent(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
    }
    
}
