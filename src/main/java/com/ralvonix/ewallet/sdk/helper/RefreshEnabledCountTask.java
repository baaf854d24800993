/*
 * Runnable that counts enabled phone numbers in the database and stores that count in preferences,
 * for use on a background thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

final class RefreshEnabledCountTask implements Runnable {

	final Context context;

	RefreshEnabledCountTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		int count = PhoneNumberHelper.getEnabledPhoneCountFromDatabase(context);
		PhoneNumberHelper.setEnabledPhoneCount(context, count);
	}
}
