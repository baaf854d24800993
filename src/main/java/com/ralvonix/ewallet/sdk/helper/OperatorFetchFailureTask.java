/*
 * Runnable that calls onFailure on the OperatorCache callback held by the given
 * OperatorResponseCallback.
 */
package com.ralvonix.ewallet.sdk.helper;

class OperatorFetchFailureTask implements Runnable {

	final OperatorResponseCallback operatorResponse;

	OperatorFetchFailureTask(OperatorResponseCallback operatorResponse) {
		this.operatorResponse = operatorResponse;
	}

	@Override
	public void run() {
		operatorResponse.callback.onFailure();
	}
}
