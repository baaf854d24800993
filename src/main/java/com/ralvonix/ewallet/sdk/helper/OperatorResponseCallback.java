/*
 * Handles the result of an operator fetch request. On failure it logs any error message and
 * dispatches a failure task through AppExecutor. On success it stores operators, circles and the
 * fetch time in OperatorCache before dispatching the success task, so the callback runs after the
 * cache is updated.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.api.operator.GetOperatorRequest;

final class OperatorResponseCallback implements JanaApiResponse.Callback {

	final OperatorCache.OperatorCallback callback;
	final Context context;

	OperatorResponseCallback(OperatorCache.OperatorCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onResponse(JanaApiResponse response) {
		if (!response.isSuccessful()) {
			if (response.hasError()) {
				JanaApiError error = response.getError();
				Log.w(OperatorCache.TAG, "Failed to fetch operators: " + error.getMessage());
			} else {
				Log.w(OperatorCache.TAG, "Failed to fetch operators");
			}

			AppExecutor.dispatch(new OperatorFetchFailureTask(this));

		} else {
			// A successful response is assumed to be a GetOperatorResponse; any other type would
			// throw ClassCastException.
			GetOperatorRequest.GetOperatorResponse operatorsResponse = (GetOperatorRequest.GetOperatorResponse) response;

			OperatorCache.setOperators(context, operatorsResponse.getOperators());
			OperatorCache.setCircles(context, operatorsResponse.getCircles());
			OperatorCache.setOperatorsCachedAt(context, Clock.getInstance().getTime());

			AppExecutor.dispatch(new OperatorFetchSuccessTask(this, operatorsResponse));
		}
	}

}
