// Stand-in for Chromium's org.chromium.chrome.browser.download.DownloadNotifier (Chromium is the
// browser host this app is built on and is not in the tree): told of each download's progress.
package org.chromium.chrome.browser.download;

import org.chromium.components.offline_items_collection.ContentId;

public interface DownloadNotifier {
    void notifyDownloadSuccessful(DownloadInfo downloadInfo, long systemDownloadId,
            boolean canResolve, boolean isSupportedMimeType);
    void notifyDownloadFailed(DownloadInfo downloadInfo);
    void notifyDownloadProgress(DownloadInfo downloadInfo, long startTimeInMillis,
            boolean canDownloadWhileMetered);
    void notifyDownloadPaused(DownloadInfo downloadInfo);
    void notifyDownloadInterrupted(DownloadInfo downloadInfo, boolean isAutoResumable);
    void notifyDownloadCanceled(ContentId id);
    void removeDownloadNotification(int notificationId, DownloadInfo downloadInfo);
    void resumePendingDownloads();
}
