package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.R;

/**
 * The server refused the edit: processing ends and its message (or the generic one) is shown.
 */
final class EditErrorRunnable implements Runnable {

    final EditNumberCallback owner;
    final JanaApiResponse response;

    EditErrorRunnable(EditNumberCallback owner, JanaApiResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        owner.activity.hideProcessing();
        owner.activity.showToast(response.hasError() ? response.getError().getMessageId() : R.string.api_client_error);
    }
}
