package com.alrarel.browser.events.download;

/**
 * An event raised when pending downloads are resumed.
 */
public class AlraRelPendingDownloadsResumedBusEvent {

}
