/*
 * Ties the feed client's typed results to JanaApiResponse, passing it the raw HTTP response
 * unchanged.
 */
package com.alrarel.browser.api.dailyhunt;

import com.ralvonix.apiclient.api.JanaApiResponse;

import okhttp3.Response;

public abstract class DailyHuntResponse extends JanaApiResponse {
    public DailyHuntResponse(Response httpResponse) {
        super(httpResponse);
    }
}
