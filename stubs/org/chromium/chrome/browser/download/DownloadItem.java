// Stand-in for Chromium's org.chromium.chrome.browser.download.DownloadItem (Chromium is the browser
// host this app is built on and is not in the tree): a download, its latest state and start time.
package org.chromium.chrome.browser.download;

public class DownloadItem {
    private DownloadInfo mDownloadInfo;
    private final long mStartTime;

    DownloadItem(DownloadInfo downloadInfo, long startTime) {
        mDownloadInfo = downloadInfo;
        mStartTime = startTime;
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    void setDownloadInfo(DownloadInfo downloadInfo) {
        mDownloadInfo = downloadInfo;
    }

    public long getStartTime() {
        return mStartTime;
    }
}
