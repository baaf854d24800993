/*
 * Touch listener that consumes every touch event by returning true, so the view it is attached to
 * never handles touches itself.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

    final EWalletEditNumberActivity activity;

    TouchBlockListener(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
