/*
 * Listens on an EventBus for download bus events and replays each one as a call on a target
 * notifier. Each @Subscribe method unpacks the event's fields unchanged into the matching notifier
 * method. Handlers only run once an instance is registered on a bus. The nested interface adds a
 * cancellation overload that takes a DownloadItem, which the cancelled event carries in place of a
 * ContentId.
 */
package com.alrarel.browser.download;

import com.alrarel.browser.events.download.AlraRelDownloadCancelledBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadFailedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadInterruptedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadPausedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadProgressChangedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadSuccessBusEvent;
import com.alrarel.browser.events.download.AlraRelPendingDownloadsResumedBusEvent;

import org.chromium.chrome.browser.download.DownloadItem;
import org.chromium.chrome.browser.download.DownloadNotifier;
import org.greenrobot.eventbus.Subscribe;

public class AlraRelDownloadStatusSubscriber {

    /**
     * AlraRelDownloadNotifier here names the nested interface below, not the package class of the
     * same name.
     */
    private final AlraRelDownloadNotifier target;

    /**
     * The target is stored unchecked, so it must be non-null before any event is delivered.
     */
    public AlraRelDownloadStatusSubscriber(AlraRelDownloadNotifier target) {
        this.target = target;
    }

    /**
     * With no thread mode given, the handler runs on the thread that posted the event.
     */
    @Subscribe
    public void onDownloadSuccess(AlraRelDownloadSuccessBusEvent event) {
        target.notifyDownloadSuccessful(event.downloadInfo, event.systemDownloadId, event.canResolve, event.isSupportedMimeType);
    }

    @Subscribe
    public void onDownloadFailed(AlraRelDownloadFailedBusEvent event) {
        target.notifyDownloadFailed(event.downloadInfo);
    }

    @Subscribe
    public void onDownloadProgressChanged(AlraRelDownloadProgressChangedBusEvent event) {
        // The metered flag is read from the event's mCanDownloadWhileMetered field and passed as
        // the third argument.
        target.notifyDownloadProgress(event.downloadInfo, event.startTimeInMillis, event.mCanDownloadWhileMetered);
    }

    @Subscribe
    public void onDownloadPaused(AlraRelDownloadPausedBusEvent event) {
        target.notifyDownloadPaused(event.downloadInfo);
    }

    @Subscribe
    public void onDownloadInterrupted(AlraRelDownloadInterruptedBusEvent event) {
        target.notifyDownloadInterrupted(event.downloadInfo, event.isAutoResumable);
    }

    @Subscribe
    public void onDownloadCancelled(AlraRelDownloadCancelledBusEvent event) {
        // Uses the DownloadItem overload declared in the nested interface, not the ContentId
        // cancellation method inherited from DownloadNotifier.
        target.notifyDownloadCanceled(event.downloadItem);
    }

    @Subscribe
    public void onPendingDownloadsResumed(AlraRelPendingDownloadsResumedBusEvent event) {
        target.resumePendingDownloads();
    }

    /**
     * Targets must implement both cancellation methods: the inherited one taking a ContentId and
     * this one taking a DownloadItem.
     */
    public interface AlraRelDownloadNotifier extends DownloadNotifier {
        void notifyDownloadCanceled(DownloadItem downloadItem);
    }

}
