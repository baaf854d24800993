/*
 * Turns each OkHttp result into one call to callback with the request's parsed response. A
 * transport failure is parsed as a null response. A real response also goes through the client's
 * dispatchError before the callback sees it.
 */
package com.ralvonix.apiclient.api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RequestCallback implements Callback {
    final JanaApiClient client;

    final JanaApiRequest request;

    final JanaApiResponse.Callback callback;

    RequestCallback(final JanaApiClient client, final JanaApiRequest request,
                    final JanaApiResponse.Callback callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    /**
     * Like doRequest on IOException: the request parses null, and the callback gets that
     * unsuccessful response.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        request.parse(null);
        callback.onResponse(request.getResponse());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Parsing fills what getResponse returns, so it must come before dispatchError and
        // callback.
        request.parse(response);
        client.dispatchError(request.getResponse());
        callback.onResponse(request.getResponse());
    }
}
