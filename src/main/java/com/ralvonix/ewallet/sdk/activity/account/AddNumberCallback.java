/*
 * Handles the server's reply to adding a phone number in EWalletAddNumberActivity. An unsuccessful
 * reply is passed to ShowErrorRunnable on the UI thread. A successful one is read as a
 * SetOperatorResponse and given a generated nickname when it has an operator but no nickname. The
 * number is then saved locally and pushed to the activity's SMS numbers, and the activity is
 * finished.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.NicknameHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.api.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.request.user.UpdateNumberRequest;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

class AddNumberCallback implements JanaApiResponse.Callback {

    final EWalletAddNumberActivity activity;
    final JanaApiClient apiClient;

    AddNumberCallback(EWalletAddNumberActivity activity, JanaApiClient apiClient) {
        this.activity = activity;
        this.apiClient = apiClient;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        // ShowErrorRunnable reads this callback's activity field to show the error and reset
        // processing.
        if (!response.isSuccessful()) {
            activity.runOnUiThread(new ShowErrorRunnable(this, response));
        } else {
            // The cast assumes every successful reply here is a SetOperatorResponse; any other
            // type throws ClassCastException.
            SetOperatorRequest.SetOperatorResponse result = (SetOperatorRequest.SetOperatorResponse) response;
            PhoneNumber number = result.getPhoneNumber();

            // A nickname is filled in only when it is blank and an operator name exists, so a
            // nickname the user already set is never replaced.
            if (FormatUtil.isBlank(number.getNickname()) && !FormatUtil.isBlank(number.getOperatorName())) {
                number.setNickname(NicknameHelper.generateNickname(activity, number));
                // The update is fired without waiting for its result, so the local save below runs
                // whether or not it succeeds.
                apiClient.doAsyncRequest(
                        new UpdateNumberRequest(SessionHelper.getSessionToken(activity), number)
                );
            }

            // Saving after the nickname is set means the stored record carries the generated
            // nickname.
            PhoneNumberHelper.updatePhoneNumberBlocking(activity, number);
            activity.updateSmsNumbers(number);
            activity.runOnUiThread(activity::finish);
        }
    }
}
