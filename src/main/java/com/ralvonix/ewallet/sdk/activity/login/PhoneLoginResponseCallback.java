/*
 * A response callback for the confirmation step that posts the response to the UI thread, where
 * PhoneLoginResponseRunnable passes it on unchanged.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneLoginResponseCallback implements JanaApiResponse.Callback {

	final EWalletPhoneLoginActivity activity;

	PhoneLoginResponseCallback(EWalletPhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JanaApiResponse response) {
		activity.runOnUiThread(new PhoneLoginResponseRunnable(this, response));
	}

}
