/*
 * A response base that maps a server error to a wallet-specific error by its name field, and falls
 * back to the library's default error parsing.
 */
package com.ralvonix.ewallet.sdk.api;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.exception.WalletApiException;

import java.util.Map;

import okhttp3.Response;

public abstract class WalletApiResponse extends JanaApiResponse {

    public WalletApiResponse(Response response) {
        super(response);
    }

    @Override
    protected JanaApiError parseError(Map<String, Object> errorMap) {
        JanaApiError error = null;
        if (errorMap != null) {
            String name = MapUtil.getResponseDataItem(errorMap, String.class, "name");
            error = WalletApiException.fromString(name);
            // Names that WalletApiException does not recognise fall back to the default parser,
            // while a null error map returns null.
            if (error == null) {
                return super.parseError(errorMap);
            }
        }
        return error;
    }
}
