/*
 * The UI-thread step after a successful operator update clears the processing state and then
 * completes registration on the phone login activity.
 */
package com.ralvonix.ewallet.sdk.activity.login;

class OperatorSuccessRunnable implements Runnable {

	final OperatorResponseCallback owner;

	OperatorSuccessRunnable(OperatorResponseCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.setProcessing(false);
		owner.activity.completeRegistration();
	}

}
