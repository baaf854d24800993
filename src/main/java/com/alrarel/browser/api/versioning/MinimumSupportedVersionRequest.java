package com.alrarel.browser.api.versioning;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.utilities.LocaleHelper;

import okhttp3.Response;

/**
 * Asks which app versions the server still supports (below it the app is blocked) and suggests
 * (below it the user is nudged to update), with the nudge text in English and in the user's
 * language. Needs no session.
 */
public class MinimumSupportedVersionRequest extends SignedJanaApiRequest<MinimumSupportedVersionRequest.MinimumSupportedVersionResponse> {
    private static final String LANGUAGE = "language";
    private static final String MINIMUM_SUPPORTED_VERSION = "minimum_supported_version";
    private static final String MINIMUM_SUGGESTED_VERSION = "minimum_suggested_version";
    private static final String MINIMUM_SUPPORTED_VERSION_DESC = "minimum_supported_version_desc";
    private static final String MINIMUM_SUPPORTED_VERSION_DESC_LOCAL = "minimum_supported_version_desc_local";

    public MinimumSupportedVersionRequest() {
        super();
        addArg(LANGUAGE, LocaleHelper.getLanguage());
    }

    @Override
    protected String endpoint() {
        return "v1/minimum_supported_version";
    }

    @Override
    protected MinimumSupportedVersionResponse parseResponse(Response response) {
        return new MinimumSupportedVersionResponse(response);
    }

    /**
     * Versions default to 0 (no minimum) and texts to null when the server leaves them out.
     */
    public static class MinimumSupportedVersionResponse extends JanaApiResponse {
        public MinimumSupportedVersionResponse(Response response) {
            super(response);
        }

        public int getMinimumSupportedVersion() {
            return getResponseDataItem(Integer.class, MINIMUM_SUPPORTED_VERSION, 0);
        }

        public int getMinimumSuggestedVersion() {
            return getResponseDataItem(Integer.class, MINIMUM_SUGGESTED_VERSION, 0);
        }

        public String getMinimumSupportedVersionDesc() {
            return getResponseDataItem(String.class, MINIMUM_SUPPORTED_VERSION_DESC);
        }

        public String getMinimumSupportedVersionDescLocal() {
            return getResponseDataItem(String.class, MINIMUM_SUPPORTED_VERSION_DESC_LOCAL);
        }
    }
}
