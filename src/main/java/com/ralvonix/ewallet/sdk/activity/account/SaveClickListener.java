/*
 * Click handler that hands the click straight to EWalletEditNumberActivity.submitUpdate and does
 * no checks of its own.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final EWalletEditNumberActivity activity;

    SaveClickListener(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitUpdate();
    }
}
