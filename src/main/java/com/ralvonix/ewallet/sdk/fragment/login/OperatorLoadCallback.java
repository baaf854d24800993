/*
 * Adapts the operator cache's load callback to the operator fragment. Loaded operator and circle
 * maps, with the keys the cache derived as defaults, go to applyOperatorData. A failed load shows
 * the fragment's failed panel.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import com.ralvonix.ewallet.sdk.helper.OperatorCache;

import java.util.Map;

class OperatorLoadCallback implements OperatorCache.GetOperatorCallback {

    final OperatorSelectFragment fragment;

    OperatorLoadCallback(OperatorSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperatorsLoaded(Map<String, String> operators, Map<String, String> circles,
                                  String derivedOperatorKey, String derivedCircleKey) {
        fragment.applyOperatorData(operators, circles, derivedOperatorKey, derivedCircleKey);
    }

    @Override
    public void onOperatorsFailedToLoad() {
        fragment.showFailed();
    }
}
