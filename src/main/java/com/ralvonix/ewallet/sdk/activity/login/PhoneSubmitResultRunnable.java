/*
 * Applies the phone-submission result on the UI thread. A failure shows the server's error or a
 * generic error toast. A success records the returned phone number on the activity and on both
 * later steps, then moves the pager forward.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.SubmitPhoneRequest;

class PhoneSubmitResultRunnable implements Runnable {

	final PhoneSubmitResponseCallback owner;
	final JanaApiResponse response;

	PhoneSubmitResultRunnable(PhoneSubmitResponseCallback owner, JanaApiResponse response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public void run() {
		if (!response.isSuccessful()) {
			if (response.hasError()) {
				JanaApiError error = response.getError();
				owner.activity.showToast(error.getMessageId());
			} else {
				owner.activity.showToast(R.string.api_client_error);
			}
			owner.activity.setProcessing(false);
		} else {
			// The cast depends on every successful response here being a LoginResponse.
			SubmitPhoneRequest.LoginResponse loginResponse = (SubmitPhoneRequest.LoginResponse) response;
			owner.activity.phoneNumber = loginResponse.getPhoneNumber();
			owner.activity.confirmationStep.setPhoneNumber(owner.activity.phoneNumber);
			owner.activity.operatorStep.setPhoneNumber(owner.activity.phoneNumber);
			owner.activity.viewPager.setCurrentItem(1, true);
			// The confirmation step is refreshed only after both steps hold the new number and the
			// page has changed.
			owner.activity.confirmationStep.refresh();
			owner.activity.setProcessing(false);
		}
	}

}
