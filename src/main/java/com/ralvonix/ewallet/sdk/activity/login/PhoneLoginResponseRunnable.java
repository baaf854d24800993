/*
 * Holds the response captured by PhoneLoginResponseCallback and hands it to the activity's
 * handleConfirmationResponse on the UI thread, without checking success itself.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneLoginResponseRunnable implements Runnable {

	final PhoneLoginResponseCallback owner;
	final JanaApiResponse response;

	PhoneLoginResponseRunnable(PhoneLoginResponseCallback owner, JanaApiResponse response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public void run() {
		owner.activity.handleConfirmationResponse(response);
	}

}
