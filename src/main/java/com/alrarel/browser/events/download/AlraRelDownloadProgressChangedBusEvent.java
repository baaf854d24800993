package com.alrarel.browser.events.download;

import org.chromium.chrome.browser.download.DownloadInfo;

/**
 * An event raised when a download has made progress
 */
public class AlraRelDownloadProgressChangedBusEvent {

    public final DownloadInfo downloadInfo;
    /**
     * Milliseconds as supplied by the caller; nothing here checks it against the current time.
     */
    public final long startTimeInMillis;
    /**
     * Public and final despite the m prefix usually kept for private members; read it directly
     * like the other fields.
     */
    public final boolean mCanDownloadWhileMetered;

    /**
     * @param downloadInfo information about the download
     * @param startTimeInMillis start time in milliseconds for the download
     * @param canDownloadWhileMetered whether or not the download is allowed use metered
     *                                connections
     */
    public AlraRelDownloadProgressChangedBusEvent(DownloadInfo downloadInfo, long startTimeInMillis, boolean canDownloadWhileMetered) {
        this.downloadInfo = downloadInfo;
        this.startTimeInMillis = startTimeInMillis;
        this.mCanDownloadWhileMetered = canDownloadWhileMetered;
    }

}
