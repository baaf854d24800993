/*
 * OkHttp callback that keeps transport failures apart from received replies. A failure reaches
 * only failureCallback, with no response object. A reply is parsed into the request, then checked
 * by the client's handleResponseError, then passed to callback.
 */
package com.ralvonix.apiclient.api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FailureAwareCallback implements Callback {

    final JanaApiClient client;
    final JanaApiResponse.FailureCallback failureCallback;
    final JanaApiRequest request;
    final JanaApiResponse.Callback callback;

    FailureAwareCallback(JanaApiClient client, JanaApiResponse.FailureCallback failureCallback, JanaApiRequest request, JanaApiResponse.Callback callback) {
        this.client = client;
        this.failureCallback = failureCallback;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        failureCallback.onFailure();
    }

    @Override
    public void onResponse(Call call, Response httpResponse) throws IOException {
        // parse runs first so both getResponse calls below see this reply; the client handles
        // errors before the caller's callback runs.
        request.parse(httpResponse);
        client.handleResponseError(request.getResponse());
        callback.onResponse(request.getResponse());
    }

}
