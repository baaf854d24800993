// Stand-in for Chromium's org.chromium.chrome.browser.download.DownloadManagerService (Chromium is the
// browser host this app is built on and is not in the tree): runs downloads through Android's
// DownloadManager, checks on each once a second, and tells the download notifier (the app's,
// wrapped around the host's) and the app's download cache how it goes.
package org.chromium.chrome.browser.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.HostCalls;
import org.chromium.components.offline_items_collection.ContentId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DownloadManagerService {
    private static final String TAG = "DownloadService";
    private static final long POLL_INTERVAL_MS = 1000;
    private static DownloadManagerService sService;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Long, DownloadItem> mItems = new HashMap<>();
    private final DownloadNotifier mNotifier;

    /** The host's own notifier: Android's DownloadManager shows the notifications; it logs. */
    private static class SystemDownloadNotifier implements DownloadNotifier {
        @Override
        public void notifyDownloadSuccessful(DownloadInfo info, long systemDownloadId,
                boolean canResolve, boolean isSupportedMimeType) {
            Log.d(TAG, "Download complete: %s", info.getUrl());
        }

        @Override
        public void notifyDownloadFailed(DownloadInfo info) {
            Log.d(TAG, "Download failed: %s", info.getUrl());
        }

        @Override
        public void notifyDownloadProgress(DownloadInfo info, long startTime, boolean metered) {}

        @Override
        public void notifyDownloadPaused(DownloadInfo info) {
            Log.d(TAG, "Download paused: %s", info.getUrl());
        }

        @Override
        public void notifyDownloadInterrupted(DownloadInfo info, boolean isAutoResumable) {
            Log.d(TAG, "Download interrupted: %s", info.getUrl());
        }

        @Override
        public void notifyDownloadCanceled(ContentId id) {}

        @Override
        public void removeDownloadNotification(int notificationId, DownloadInfo info) {}

        @Override
        public void resumePendingDownloads() {}
    }

    private DownloadManagerService() {
        mNotifier = HostCalls.wrapDownloadNotifier(new SystemDownloadNotifier());
    }

    public static DownloadManagerService getDownloadManagerService() {
        if (sService == null) sService = new DownloadManagerService();
        return sService;
    }

    private static DownloadManager getManager() {
        return (DownloadManager) ContextUtils.getApplicationContext().getSystemService(
                Context.DOWNLOAD_SERVICE);
    }

    /**
     * Starts downloading the URL under the title; returns the system download id. Only web pages
     * are saved: for any other URL (such as the new tab page's) it does nothing and returns -1.
     */
    public long startDownload(String url, String title) {
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) return -1;
        long id = getManager().enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(title));
        DownloadItem item = new DownloadItem(
                new DownloadInfo(UUID.randomUUID().toString(), url, title, 0),
                System.currentTimeMillis());
        mItems.put(id, item);
        HostCalls.onDownloadItemCreated(item);
        mHandler.postDelayed(() -> poll(id), POLL_INTERVAL_MS);
        return id;
    }

    private void poll(long id) {
        DownloadItem item = mItems.get(id);
        if (item == null) return;
        int status;
        long bytes;
        try (Cursor cursor = getManager().query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                mItems.remove(id);
                mNotifier.notifyDownloadCanceled(
                        new ContentId("download", item.getDownloadInfo().getDownloadGuid()));
                return;
            }
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            bytes = cursor.getLong(
                    cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        }
        DownloadInfo old = item.getDownloadInfo();
        DownloadInfo info = new DownloadInfo(old.getDownloadGuid(), old.getUrl(), old.getFileName(), bytes);
        item.setDownloadInfo(info);
        HostCalls.onDownloadItemUpdated(item);
        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                mItems.remove(id);
                mNotifier.notifyDownloadSuccessful(info, id, true, true);
                return;
            case DownloadManager.STATUS_FAILED:
                mItems.remove(id);
                mNotifier.notifyDownloadFailed(info);
                return;
            case DownloadManager.STATUS_PAUSED:
                mNotifier.notifyDownloadPaused(info);
                break;
            default:
                mNotifier.notifyDownloadProgress(info, item.getStartTime(), true);
                break;
        }
        mHandler.postDelayed(() -> poll(id), POLL_INTERVAL_MS);
    }

    /** Forgets finished downloads whose files were deleted outside the browser. */
    public void checkForExternallyRemovedDownloads(boolean isOffTheRecord) {
        List<Long> removed = new ArrayList<>();
        for (long id : getCompletedIds()) {
            Uri uri = getManager().getUriForDownloadedFile(id);
            if (uri != null && "file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
                removed.add(id);
            }
        }
        for (long id : removed) getManager().remove(id);
    }

    private static List<Long> getCompletedIds() {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = getManager().query(
                new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL))) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        return ids;
    }
}
