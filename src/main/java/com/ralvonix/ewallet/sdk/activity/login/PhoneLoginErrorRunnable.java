/*
 * Handles a network failure during phone login on the UI thread. It shows the client error toast,
 * posts a generic error and clears processing.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.ewallet.sdk.R;

class PhoneLoginErrorRunnable implements Runnable {

	final PhoneLoginNetworkFailureCallback owner;

	PhoneLoginErrorRunnable(PhoneLoginNetworkFailureCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.showToast(R.string.api_client_error);
		owner.activity.postGenericError();
		owner.activity.setProcessing(false);
	}

}
