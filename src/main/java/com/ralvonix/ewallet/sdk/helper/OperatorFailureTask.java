/*
 * Runnable that reports an operator loading failure to the callback held by the given
 * OperatorFailureCallback.
 */
package com.ralvonix.ewallet.sdk.helper;

class OperatorFailureTask implements Runnable {

	final OperatorFailureCallback failureCallback;

	OperatorFailureTask(OperatorFailureCallback failureCallback) {
		this.failureCallback = failureCallback;
	}

	@Override
	public void run() {
		failureCallback.callback.onOperatorsFailedToLoad();
	}
}
