/*
 * Runnable that passes the operators, circles and selected operator and circle IDs from a fetched
 * response to the OperatorCache callback.
 */
package com.ralvonix.ewallet.sdk.helper;

import com.ralvonix.ewallet.sdk.api.operator.GetOperatorRequest;

class OperatorFetchSuccessTask implements Runnable {

	final OperatorResponseCallback parent;
	final GetOperatorRequest.GetOperatorResponse response;

	OperatorFetchSuccessTask(OperatorResponseCallback parent, GetOperatorRequest.GetOperatorResponse response) {
		this.parent = parent;
		this.response = response;
	}

	@Override
	public void run() {
		parent.callback.onSuccess(
				response.getOperators(),
				response.getCircles(),
				response.getOperatorId(),
				response.getCircleId()
		);
	}
}
