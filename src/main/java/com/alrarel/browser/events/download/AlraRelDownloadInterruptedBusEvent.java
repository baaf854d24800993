package com.alrarel.browser.events.download;

import org.chromium.chrome.browser.download.DownloadInfo;

/**
 * An event raised when a download been interrupted.
 */
public class AlraRelDownloadInterruptedBusEvent {

    public final DownloadInfo downloadInfo;
    /**
     * Taken as given from whoever raises the event; this class does not derive or verify it.
     */
    public final boolean isAutoResumable;

    /**
     * @param downloadInfo information about the download
     * @param isAutoResumable whether or not the download can be automatically resumed
     */
    public AlraRelDownloadInterruptedBusEvent(DownloadInfo downloadInfo, boolean isAutoResumable) {
        this.downloadInfo = downloadInfo;
        this.isAutoResumable = isAutoResumable;
    }

}
