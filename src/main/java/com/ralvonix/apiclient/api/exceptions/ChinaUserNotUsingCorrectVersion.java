/*
 * Error tied to the invalid_china_version message, carrying the APK download link from the error
 * payload.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtil;

import java.util.Map;

public class ChinaUserNotUsingCorrectVersion extends JanaApiError {

    private String urlForApkDownload;

    public ChinaUserNotUsingCorrectVersion() {
        super();
        this.messageId = R.string.invalid_china_version;
    }

    public ChinaUserNotUsingCorrectVersion(Map<String, Object> errorData) {
        super();
        this.messageId = R.string.invalid_china_version;
        this.parseExtraData(errorData);
    }

    @Override
    public void parseExtraData(Map<String, Object> errorData) {
        super.parseExtraData(errorData);
        // Stays null when the payload has no url_for_apk_download entry.
        this.urlForApkDownload = (String) MapUtil.getResponseDataItem(errorData, String.class, "url_for_apk_download", null);
    }

    public String getUrlForApkDownload() {
        return urlForApkDownload;
    }
}
