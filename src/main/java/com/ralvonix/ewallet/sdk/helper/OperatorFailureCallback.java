/*
 * Handles a failed operator request by logging a warning, then handing an OperatorFailureNotifier
 * for the caller's GetOperatorCallback to ThreadHelper.runOnUiThread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;

final class OperatorFailureCallback implements JanaApiResponse.FailureCallback {

    final OperatorCache.GetOperatorCallback callback;

    OperatorFailureCallback(OperatorCache.GetOperatorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        Log.w(OperatorCache.TAG, "Failed to fetch operators");
        ThreadHelper.runOnUiThread(new OperatorFailureNotifier(this));
    }

}
