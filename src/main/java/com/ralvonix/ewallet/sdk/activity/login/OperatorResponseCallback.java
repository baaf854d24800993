/*
 * Handles the operator-setting response and posts all UI work through runOnUiThread. A failure
 * goes to OperatorErrorRunnable. A success stores the returned phone number and then posts
 * OperatorSuccessRunnable.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.NicknameHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberDao;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

class OperatorResponseCallback implements JanaApiResponse.Callback {

	final EWalletPhoneLoginActivity activity;

	OperatorResponseCallback(EWalletPhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JanaApiResponse response) {
		if (!response.isSuccessful()) {
			activity.runOnUiThread(new OperatorErrorRunnable(this, response));
		} else {
			PhoneNumber phoneNumber = ((SetOperatorRequest.SetOperatorResponse) response).getPhoneNumber();
			// A nickname is generated only when none is set and an operator name is known. For
			// example, a blank nickname with a non-blank operator name triggers it.
			if (FormatUtil.isBlank(phoneNumber.getNickname()) && !FormatUtil.isBlank(phoneNumber.getOperatorName())) {
				phoneNumber.setNickname(NicknameHelper.getNicknameForNumber(activity, phoneNumber));
				PhoneNumberDao.updateNumberRequest(activity.getApplicationContext(), phoneNumber);
			}
			// The blocking save finishes before the success runnable is posted, so the number is
			// stored before registration completes.
			PhoneNumberDao.updatePhoneNumberBlocking(activity, phoneNumber);
			activity.runOnUiThread(new OperatorSuccessRunnable(this));
		}
	}

}
