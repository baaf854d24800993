/*
 * Runnable that performs a blocking phone number sync so it can run on a separate thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

final class UpdatePhoneNumbersTask implements Runnable {

	final Context context;

	UpdatePhoneNumbersTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		PhoneNumberHelper.updatePhoneNumbersBlocking(context);
	}
}
