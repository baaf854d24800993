package com.ralvonix.ewallet.sdk.helper;

import com.ralvonix.ewallet.sdk.request.operator.OperatorsRequest;

class OperatorFetchSuccessTask implements Runnable {

	final OperatorResponseCallback parent;
	final OperatorsRequest.OperatorsResponse response;

	OperatorFetchSuccessTask(OperatorResponseCallback parent, OperatorsRequest.OperatorsResponse response) {
		this.parent = parent;
		this.response = response;
	}

	@Override
	public void run() {
		// Unlike the cached path, this passes the server's auto-detected operator and circle ids.
		parent.callback.onSuccess(
				response.getOperators(),
				response.getCircles(),
				response.getAutoOperatorId(),
				response.getAutoCircleId()
		);
	}
}
