/*
 * On a failed API call, reports an unknown error through the Facebook login activity and then
 * closes that activity.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class FacebookLoginFailureCallback implements JanaApiResponse.FailureCallback {

	final EWalletFacebookLoginActivity activity;

	FacebookLoginFailureCallback(EWalletFacebookLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		activity.postUnknownError();
		activity.finish();
	}

}
