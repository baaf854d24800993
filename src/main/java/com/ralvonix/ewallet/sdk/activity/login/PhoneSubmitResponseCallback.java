/*
 * A response callback for phone number submission that does no work itself and posts the response
 * to the UI thread for PhoneSubmitResultRunnable.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneSubmitResponseCallback implements JanaApiResponse.Callback {

	final EWalletPhoneLoginActivity activity;

	PhoneSubmitResponseCallback(EWalletPhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JanaApiResponse response) {
		activity.runOnUiThread(new PhoneSubmitResultRunnable(this, response));
	}

}
