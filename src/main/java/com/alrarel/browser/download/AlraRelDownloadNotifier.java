/*
 * Wraps another DownloadNotifier and announces each download state change on the default EventBus
 * before passing the same call on to the wrapped notifier. Success, failure, progress, pause,
 * interruption and resumption of pending downloads each post a matching bus event first.
 * Cancellation and notification removal are only forwarded, with no event. On success, the
 * download speed is also recorded through AlraRelDownloadStateCache between posting and
 * forwarding. That recording only works if the cache already holds an item for the download's
 * GUID.
 */
package com.alrarel.browser.download;

import com.alrarel.browser.events.download.AlraRelDownloadFailedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadInterruptedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadPausedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadProgressChangedBusEvent;
import com.alrarel.browser.events.download.AlraRelDownloadSuccessBusEvent;
import com.alrarel.browser.events.download.AlraRelPendingDownloadsResumedBusEvent;

import org.chromium.chrome.browser.download.DownloadInfo;
import org.chromium.chrome.browser.download.DownloadNotifier;
import org.chromium.components.offline_items_collection.ContentId;
import org.greenrobot.eventbus.EventBus;

public class AlraRelDownloadNotifier implements DownloadNotifier {
    /**
     * Receives every call after this class has done its own work; the constructor guarantees it is
     * non-null, so no method checks it again.
     */
    private final DownloadNotifier parentDownloadNotifier;

    public AlraRelDownloadNotifier(DownloadNotifier parentDownloadNotifier) {
        // Fails at construction rather than on the first download callback, where a null parent
        // would throw deep inside a notification path.
        if (parentDownloadNotifier == null)
            throw new IllegalArgumentException("Parent download notifier must not be null!");
        this.parentDownloadNotifier = parentDownloadNotifier;
    }

    /**
     * Posts a {@link AlraRelDownloadSuccessBusEvent}, records the download speed, then forwards
     * the call to the parent download notifier.
     */
    @Override
    public void notifyDownloadSuccessful(DownloadInfo downloadInfo, long systemDownloadId, boolean canResolve, boolean isSupportedMimeType) {
        EventBus.getDefault().post(new AlraRelDownloadSuccessBusEvent(downloadInfo, systemDownloadId, canResolve, isSupportedMimeType));
        AlraRelDownloadStateCache.trackDownloadSpeedBytes(downloadInfo);
        // Forwarding happens last, so bus subscribers and the speed stat see the success before
        // the wrapped notifier acts on it.
        parentDownloadNotifier.notifyDownloadSuccessful(downloadInfo, systemDownloadId, canResolve, isSupportedMimeType);
    }

    @Override
    public void notifyDownloadFailed(DownloadInfo downloadInfo) {
        // Each remaining callback keeps the same order: post the event built from the unchanged
        // arguments, then forward.
        EventBus.getDefault().post(new AlraRelDownloadFailedBusEvent(downloadInfo));
        parentDownloadNotifier.notifyDownloadFailed(downloadInfo);
    }

    @Override
    public void notifyDownloadProgress(DownloadInfo downloadInfo, long startTimeInMillis, boolean canDownloadWhileMetered) {
        EventBus.getDefault().post(new AlraRelDownloadProgressChangedBusEvent(downloadInfo, startTimeInMillis, canDownloadWhileMetered));
        parentDownloadNotifier.notifyDownloadProgress(downloadInfo, startTimeInMillis, canDownloadWhileMetered);
    }

    @Override
    public void notifyDownloadPaused(DownloadInfo downloadInfo) {
        EventBus.getDefault().post(new AlraRelDownloadPausedBusEvent(downloadInfo));
        parentDownloadNotifier.notifyDownloadPaused(downloadInfo);
    }

    @Override
    public void notifyDownloadInterrupted(DownloadInfo downloadInfo, boolean isAutoResumable) {
        EventBus.getDefault().post(new AlraRelDownloadInterruptedBusEvent(downloadInfo, isAutoResumable));
        parentDownloadNotifier.notifyDownloadInterrupted(downloadInfo, isAutoResumable);
    }

    /**
     * No bus event is posted here; the cancellation reaches only the wrapped notifier.
     */
    @Override
    public void notifyDownloadCanceled(ContentId id) {
        parentDownloadNotifier.notifyDownloadCanceled(id);
    }

    @Override
    public void removeDownloadNotification(int notificationId, DownloadInfo downloadInfo) {
        parentDownloadNotifier.removeDownloadNotification(notificationId, downloadInfo);
    }

    @Override
    public void resumePendingDownloads() {
        // The event carries no data; subscribers only learn that resumption was requested.
        EventBus.getDefault().post(new AlraRelPendingDownloadsResumedBusEvent());
        parentDownloadNotifier.resumePendingDownloads();
    }
}
