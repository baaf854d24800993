/*
 * Handles the server reply to a phone number update. On failure it posts ResponseErrorRunnable to
 * the UI thread. On success it writes the edited PhoneNumber to the local database, recounts the
 * enabled numbers, then posts FinishRunnable to close the screen.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberDao;

class PhoneNumberResponseCallback implements JanaApiResponse.Callback {
  final EWalletEditNumberActivity activity;
  /**
   * This is the edited number that is written locally only after the server accepts the update.
   */
  final PhoneNumber phoneNumber;

  PhoneNumberResponseCallback(EWalletEditNumberActivity activity, PhoneNumber phoneNumber) {
    this.activity = activity;
    this.phoneNumber = phoneNumber;
  }

  @Override
  public void onResponse(JanaApiResponse response) {
    if (!response.isSuccessful()) {
      activity.runOnUiThread(new ResponseErrorRunnable(this, response));
    } else {
      // The write and the recount run in order on the callback's thread, before FinishRunnable is
      // posted.
      PhoneNumberDao.updatePhoneNumberBlocking(activity, phoneNumber);
      PhoneNumberDao.setEnabledPhoneCountFromDatabase(activity);
      activity.runOnUiThread(new FinishRunnable(this));
    }
  }
}
