package com.alrarel.browser.events.download;

/**
 * An event raised when a download has started.
 */
public class AlraRelDownloadStartedBusEvent {

    /**
     * Unlike the other download events, this one carries only a name, not a DownloadInfo.
     */
    public final String fileName;

    /**
     * @param fileName the name of the download file
     */
    public AlraRelDownloadStartedBusEvent(String fileName) {
        this.fileName = fileName;
    }

}
