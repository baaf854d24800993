/*
 * Handles OkHttp results for a request whose caller supplied a separate failure handler. A
 * transport error (IOException) goes only to failureCallback, and callback is not called. A
 * received response is parsed into the request, passed to the client's dispatchError, and then
 * given to callback.
 */
package com.ralvonix.apiclient.api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FailureRequestCallback implements Callback {
    final JanaApiClient client;

    final JanaApiResponse.FailureCallback failureCallback;

    final JanaApiRequest request;

    final JanaApiResponse.Callback callback;

    FailureRequestCallback(final JanaApiClient client,
                           final JanaApiResponse.FailureCallback failureCallback,
                           final JanaApiRequest request,
                           final JanaApiResponse.Callback callback) {
        this.client = client;
        this.failureCallback = failureCallback;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        failureCallback.onFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // parse must come first, because both dispatchError and the callback read the result
        // through getResponse.
        request.parse(response);
        client.dispatchError(request.getResponse());
        callback.onResponse(request.getResponse());
    }
}
