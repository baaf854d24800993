// Stand-in for Chromium's org.chromium.chrome.browser.download.DownloadInfo (Chromium is the browser
// host this app is built on and is not in the tree): the state of a download at one moment.
package org.chromium.chrome.browser.download;

public class DownloadInfo {
    private final String mDownloadGuid;
    private final String mUrl;
    private final String mFileName;
    private final long mBytesReceived;

    DownloadInfo(String downloadGuid, String url, String fileName, long bytesReceived) {
        mDownloadGuid = downloadGuid;
        mUrl = url;
        mFileName = fileName;
        mBytesReceived = bytesReceived;
    }

    public String getDownloadGuid() {
        return mDownloadGuid;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getBytesReceived() {
        return mBytesReceived;
    }
}
