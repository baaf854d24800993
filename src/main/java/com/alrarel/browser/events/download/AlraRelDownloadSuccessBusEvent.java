/*
 * Immutable event holding a finished download's info, its system download id, and two flags for
 * whether it can be resolved and whether its MIME type is supported.
 */
package com.alrarel.browser.events.download;

import org.chromium.chrome.browser.download.DownloadInfo;

/**
 * An event raised when a download has succeeded.
 */
public class AlraRelDownloadSuccessBusEvent {

    public final DownloadInfo downloadInfo;
    public final long systemDownloadId;
    public final boolean canResolve;
    public final boolean isSupportedMimeType;

    /**
     * Stores each argument unchanged in a final field, so subscribers see exactly the values given
     * here.
     */
    public AlraRelDownloadSuccessBusEvent(DownloadInfo downloadInfo, long systemDownloadId, boolean canResolve, boolean isSupportedMimeType) {
        this.downloadInfo = downloadInfo;
        this.systemDownloadId = systemDownloadId;
        this.canResolve = canResolve;
        this.isSupportedMimeType = isSupportedMimeType;
    }
}
