package com.alrarel.browser.events.download;

import org.chromium.chrome.browser.download.DownloadInfo;

/**
 * An event raised when a download has failed
 */
public class AlraRelDownloadFailedBusEvent {

    /**
     * Same DownloadInfo reference the caller passed; the constructor does not null-check it.
     */
    public final DownloadInfo downloadInfo;

    /**
     * @param downloadInfo information about the download
     */
    public AlraRelDownloadFailedBusEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
