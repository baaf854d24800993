/*
 * Error for an app version the server rejects. It holds the minimum supported version, the
 * suggested version and a download link, all parsed from the error payload. Both constructors set
 * the same message resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtil;

import java.util.Map;

public class AppVersionTooLowException extends JanaApiError {

    private int minimumSupportedVersion;
    private int minimumSuggestedVersion;
    private String urlForApkDownload;

    public AppVersionTooLowException() {
        super();
        this.messageId = R.string.app_version_too_low;
    }

    public AppVersionTooLowException(Map<String, Object> errorData) {
        super();
        this.messageId = R.string.app_version_too_low;
        this.parseExtraData(errorData);
    }

    @Override
    public void parseExtraData(Map<String, Object> errorData) {
        // Keeps the base handling, so the payload's message entry is stored as well.
        super.parseExtraData(errorData);
        // Missing version keys fall back to 0 and a missing link to null, as given by the defaults
        // passed to MapUtil.
        this.minimumSupportedVersion = (Integer)MapUtil.getResponseDataItem(errorData, Integer.class, "minimum_app_version", 0);
        this.minimumSuggestedVersion = (Integer)MapUtil.getResponseDataItem(errorData, Integer.class, "minimum_suggested_app_version", 0);
        this.urlForApkDownload = (String) MapUtil.getResponseDataItem(errorData, String.class, "url_for_apk_download", null);
    }

    public int getMinimumSupportedVersion() {
        return minimumSupportedVersion;
    }

    public int getMinimumSuggestedVersion() {
        return minimumSuggestedVersion;
    }

    public String getUrlForApkDownload() {
        return urlForApkDownload;
    }
}
