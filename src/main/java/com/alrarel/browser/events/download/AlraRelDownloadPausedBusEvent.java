package com.alrarel.browser.events.download;

import org.chromium.chrome.browser.download.DownloadInfo;

/**
 * An event raised when a download has been paused
 */
public class AlraRelDownloadPausedBusEvent {

    /**
     * Stored as passed; the constructor neither copies nor null-checks it.
     */
    public final DownloadInfo downloadInfo;

    /**
     * @param downloadInfo information about the download
     */
    public AlraRelDownloadPausedBusEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

}
