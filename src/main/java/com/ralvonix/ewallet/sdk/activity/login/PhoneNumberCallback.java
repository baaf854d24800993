/*
 * Processes the reply to setting a number's operator. On failure it hands the response to an error
 * runnable on the UI thread. On success it may assign and upload a generated nickname, saves the
 * number locally with a blocking call, and then has a success runnable finish registration on the
 * UI thread.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.NicknameHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.api.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.request.user.UpdateNumberRequest;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

class PhoneNumberCallback implements JanaApiResponse.Callback {

    final EWalletPhoneLoginActivity activity;
    final JanaApiClient client;

    PhoneNumberCallback(final EWalletPhoneLoginActivity activity, final JanaApiClient client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        if (!response.isSuccessful()) {
            activity.runOnUiThread(new PhoneNumberErrorRunnable(this, response));
        } else {
            // The cast assumes every successful response reaching this callback is a
            // SetOperatorResponse; any other type throws ClassCastException.
            SetOperatorRequest.SetOperatorResponse phoneResponse = (SetOperatorRequest.SetOperatorResponse) response;
            PhoneNumber pn = phoneResponse.getPhoneNumber();
            // Give the number a generated nickname and push it to the server when it has none yet
            if (FormatUtil.isBlank(pn.getNickname()) && !FormatUtil.isBlank(pn.getOperatorName())) {
                pn.setNickname(NicknameHelper.generateNickname(activity, pn));
                // The update is sent asynchronously and its result is not observed; the local save
                // below stores the new nickname whatever the server replies.
                client.doAsyncRequest(new UpdateNumberRequest(SessionHelper.getSessionToken(activity), pn));
            }
            PhoneNumberHelper.updatePhoneNumberBlocking(activity, pn);
            // Posted only after the blocking save returns, so the UI step runs once the number has
            // been stored.
            activity.runOnUiThread(new PhoneNumberSuccessRunnable(this));
        }
    }

}
