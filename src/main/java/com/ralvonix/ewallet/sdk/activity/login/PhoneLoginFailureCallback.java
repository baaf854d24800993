/*
 * A failure callback for the phone login activity that posts an unknown error directly, without
 * moving to the UI thread or clearing processing.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneLoginFailureCallback implements JanaApiResponse.FailureCallback {

	final EWalletPhoneLoginActivity activity;

	PhoneLoginFailureCallback(EWalletPhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		activity.postUnknownError();
	}

}
