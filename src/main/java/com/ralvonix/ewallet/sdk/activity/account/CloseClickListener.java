/*
 * Click handler that only finishes EWalletEditNumberActivity; it submits nothing, so unsaved edits
 * are not sent.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final EWalletEditNumberActivity activity;

    CloseClickListener(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
