/*
 * Relays an OperatorCache lookup result to EWalletEditNumberActivity. On success it passes the
 * operator and circle maps with their defaults; on failure it asks the activity to show that
 * loading failed.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.helper.OperatorCache;

import java.util.Map;

class EditNumberListener implements OperatorCache.OperatorCallback {

    final EWalletEditNumberActivity activity;

    EditNumberListener(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Map<String, String> operators, Map<String, String> circles, String defaultOperator, String defaultCircle) {
        activity.onOperatorsLoaded(operators, circles, defaultOperator, defaultCircle);
    }

    @Override
    public void onFailure() {
        activity.showOperatorLoadFailed();
    }
}
