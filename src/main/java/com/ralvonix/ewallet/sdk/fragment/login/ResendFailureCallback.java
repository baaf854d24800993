/*
 * Failure callback for a resend request; it keeps a reference to its listener but takes no action
 * when the request fails.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class ResendFailureCallback implements JanaApiResponse.FailureCallback {
    final ResendClickListener owner;

    ResendFailureCallback(ResendClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        // nothing to do
    }
}
