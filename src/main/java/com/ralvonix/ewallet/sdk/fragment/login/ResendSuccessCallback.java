/*
 * Success callback for a resend request; the response is ignored because the toast was already
 * shown when the click was handled.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class ResendSuccessCallback implements JanaApiResponse.Callback {
    final ResendClickListener owner;

    ResendSuccessCallback(ResendClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JanaApiResponse resp) {
        // nothing to do
    }
}
