/*
 * Adapts the operator cache's callback to the edit-number activity. The loaded operator and circle
 * maps, together with the current operator and circle values, are passed straight through, and a
 * load failure becomes showOperatorLoadFailed.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.helper.OperatorCache;

import java.util.Map;

class OperatorsCallback implements OperatorCache.GetOperatorCallback {
  final EWalletEditNumberActivity activity;

  OperatorsCallback(EWalletEditNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onOperatorsLoaded(Map<String, String> operators, Map<String, String> circles, String operator, String circle) {
    activity.onOperatorsLoaded(operators, circles, operator, circle);
  }

  @Override
  public void onOperatorsFailedToLoad() {
    activity.showOperatorLoadFailed();
  }
}
