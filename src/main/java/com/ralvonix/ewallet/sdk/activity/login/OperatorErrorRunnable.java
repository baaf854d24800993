/*
 * Runs on the UI thread after an unsuccessful operator request. It shows the server's error
 * message, or a generic client error when no error was parsed, and then clears the processing
 * state.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;

class OperatorErrorRunnable implements Runnable {

	final OperatorResponseCallback owner;
	final JanaApiResponse response;

	OperatorErrorRunnable(OperatorResponseCallback owner, JanaApiResponse response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public void run() {
		if (response.hasError()) {
			JanaApiError error = response.getError();
			owner.activity.showToast(error.getMessageId());
		} else {
			owner.activity.showToast(R.string.api_client_error);
		}
		// Both branches reach this, so processing always ends after the toast.
		owner.activity.setProcessing(false);
	}

}
