package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

/**
 * Submits the current step only while next is enabled.
 */
class NextClickListener implements View.OnClickListener {
  final BaseStepActivity activity;

  NextClickListener(BaseStepActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (activity.isNextEnabled()) {
      activity.submitStep();
      // Disabled right after submitting so repeated taps do nothing until a step enables it again.
      activity.setNextEnabled(false);
    }
  }
}
