/*
 * Closes the country picker by finishing its activity whenever the view it is attached to is
 * clicked.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
  final EWalletCountryPickerActivity activity;

  CloseClickListener(EWalletCountryPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.finish();
  }
}
