package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiResponse;

import java.util.Map;

/**
 * Hands an operator/get response to {@link OperatorResponseCallback}, which caches it, and
 * reports the outcome to a {@link OperatorCache.GetOperatorCallback}.
 */
final class OperatorLoadCallback implements JanaApiResponse.Callback, OperatorCache.OperatorCallback {

    final OperatorCache.GetOperatorCallback callback;
    final OperatorResponseCallback responseCallback;

    OperatorLoadCallback(OperatorCache.GetOperatorCallback callback, Context context) {
        this.callback = callback;
        this.responseCallback = new OperatorResponseCallback(this, context);
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        responseCallback.onResponse(response);
    }

    @Override
    public void onSuccess(Map<String, String> operators, Map<String, String> circles,
                          String operatorId, String circleId) {
        callback.onOperatorsLoaded(operators, circles, operatorId, circleId);
    }

    @Override
    public void onFailure() {
        callback.onOperatorsFailedToLoad();
    }
}
