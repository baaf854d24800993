/*
 * Handles the server's reply to an edit from EWalletEditNumberActivity and keeps the PhoneNumber
 * that was sent. A failed reply goes to EditErrorRunnable on the UI thread. A successful one
 * writes the number to the database, recounts the enabled numbers, and runs EditDoneRunnable on
 * the UI thread.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper;

class EditNumberCallback implements JanaApiResponse.Callback {

    final EWalletEditNumberActivity activity;
    final PhoneNumber number;

    EditNumberCallback(EWalletEditNumberActivity activity, PhoneNumber number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        if (!response.isSuccessful()) {
            activity.runOnUiThread(new EditErrorRunnable(this, response));
        } else {
            // write to db
            PhoneNumberHelper.updatePhoneNumberBlocking(activity, number);
            // The recount comes after the write so that it includes this number's new enabled
            // state.
            PhoneNumberHelper.setEnabledPhoneCountFromDatabase(activity);
            activity.runOnUiThread(new EditDoneRunnable(this));
        }
    }
}
