/*
 * Runs on the UI thread for the add-number failure path, showing the generic api_client_error
 * message and clearing the activity's processing state.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.R;

class ShowGenericErrorRunnable implements Runnable {

    final AddNumberFailureCallback parent;

    ShowGenericErrorRunnable(AddNumberFailureCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showToast(R.string.api_client_error);
        parent.activity.setProcessing(false);
    }
}
