package com.ralvonix.apiclient.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback of doAsyncRequest: parses the reply into the request and dispatches its error, as the
 * blocking doRequest does, but on the OkHttp thread.
 */
class AsyncCallback implements Callback {
    private static final String TAG = AsyncCallback.class.getSimpleName();

    final JanaApiClient client;
    final JanaApiRequest request;

    AsyncCallback(JanaApiClient client, JanaApiRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Like doRequest on IOException: the request parses null and no error handler runs.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        request.parse(null);
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onResponse(Call call, Response httpResponse) throws IOException {
        request.parse(httpResponse);
        client.handleResponseError(request.getResponse());
    }
}
