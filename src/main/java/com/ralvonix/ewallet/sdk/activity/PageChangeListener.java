/*
 * Passes each selected page to the activity, first to onStepSelected and then to showStep; scroll
 * events are ignored.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
  final BaseStepActivity activity;

  PageChangeListener(BaseStepActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {}

  @Override
  public void onPageScrollStateChanged(int state) {}

  @Override
  public void onPageSelected(int position) {
    activity.onStepSelected(position);
    activity.showStep(position);
  }
}
