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
      // Disabled before submitting so repeated taps do nothing until a step enables it again, and
      // a step that the submit enables stays enabled.
      activity.setNextEnabled(false);
      activity.submitStep();
    }
  }
}
