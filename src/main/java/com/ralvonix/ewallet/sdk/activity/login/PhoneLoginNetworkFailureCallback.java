/*
 * Moves network-failure handling onto the UI thread, where PhoneLoginErrorRunnable shows the toast
 * and resets the activity's processing state.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneLoginNetworkFailureCallback implements JanaApiResponse.FailureCallback {

	final EWalletPhoneLoginActivity activity;

	PhoneLoginNetworkFailureCallback(EWalletPhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		activity.runOnUiThread(new PhoneLoginErrorRunnable(this));
	}

}
