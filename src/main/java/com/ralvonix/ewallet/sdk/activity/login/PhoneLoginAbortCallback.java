/*
 * A failure callback for the phone login activity that only posts a generic error, calling the
 * activity directly without switching threads.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneLoginAbortCallback implements JanaApiResponse.FailureCallback {

	final EWalletPhoneLoginActivity activity;

	PhoneLoginAbortCallback(EWalletPhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		activity.postGenericError();
	}

}
