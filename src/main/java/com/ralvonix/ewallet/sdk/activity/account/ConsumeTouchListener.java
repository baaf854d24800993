/*
 * Touch listener that returns true for every event, so each touch counts as consumed and the
 * view's own touch handling does not receive it.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
  final EWalletEditNumberActivity activity;

  ConsumeTouchListener(EWalletEditNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }
}
