/*
 * Sends both outcomes of an asynchronous call to a single JanaApiResponse.Callback, so callers
 * need no separate failure handler.
 */
package com.ralvonix.apiclient.api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * On a network failure the request parses null, as in doRequest, and the callback gets that
 * unsuccessful response.
 */
class ResponseCallback implements Callback {

    final JanaApiClient client;
    final JanaApiRequest request;
    final JanaApiResponse.Callback callback;

    ResponseCallback(JanaApiClient client, JanaApiRequest request, JanaApiResponse.Callback callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The client's handleResponseError is not called on this path; only the caller's callback
        // sees the failed response.
        request.parse(null);
        callback.onResponse(request.getResponse());
    }

    @Override
    public void onResponse(Call call, Response httpResponse) throws IOException {
        request.parse(httpResponse);
        // The client inspects the parsed reply before the caller receives it.
        client.handleResponseError(request.getResponse());
        callback.onResponse(request.getResponse());
    }
}
