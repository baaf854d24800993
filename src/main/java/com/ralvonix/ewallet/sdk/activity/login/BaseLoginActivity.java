/*
 * Shared base for the login activities, built on the step-pager activity. Subclasses supply the
 * login method and handle the confirmation response, while this class records counter events
 * tagged with that method and the host app id. Completing a login or a registration stores the
 * method as last used, notifies LoginStatusNotifier and finishes. Errors raised in background
 * callbacks go through postGenericError or postErrorCode, which move to the UI thread before
 * showError runs; an error id below zero means the generic API client error.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.BaseStepActivity;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.fragment.login.BaseLoginStep;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.LoginHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseLoginActivity extends BaseStepActivity implements BaseLoginStep.StepListener, LocaleHelper.LocaleChangeListener,
  DeviceUtil.AdvertisingIdCallback {
  protected abstract void handleConfirmationResponse(JanaApiResponse response);

  protected abstract LoginMethod getLoginMethod();

  /**
   * After a locale change the current step redraws its views, and onStepSelected is rerun for the
   * current page so page-dependent views such as the submit button text are set again.
   */
  @Override
  public void onChangeLocaleComplete() {
    getCurrentStep().refreshViews();
    onStepSelected(viewPager.getCurrentItem());
  }

  @Override
  protected void initSteps() {
  }

  /**
   * Returns an empty list; subclasses build their own steps first and append this result.
   */
  @Override
  protected List<BaseLoginStep> createSteps() {
    return new ArrayList<>();
  }

  @Override
  protected UiEvent getPageEvent() {
    return UiEvent.REG_FLOW;
  }

  /**
   * Records the step's event key, the completion event (such as COMPLETE or NOT_REQUIRED), the
   * source and the login method value, with a timestamp.
   */
  @Override
  protected void trackStepTiming(int step, UiEvent stepEvent, UiEvent completionEvent) {
    Counter.countAddTimestamp(this,
      UiEvent.EWALLET.key(),
      stepEvent.key(),
      getStepEvent(step).key(),
      completionEvent.key(),
      getCounterSource(),
      getLoginMethod().value()
    );
  }

  public void trackAdvertisingIdCallback() {
    Counter.count(this, UiEvent.EWALLET.key(), UiEvent.GAID.key(), UiEvent.CALLBACK.key(), getLoginMethod().value(), getCounterSource());
  }

  public void trackAdvertisingIdRequest() {
    Counter.count(this, UiEvent.EWALLET.key(), UiEvent.GAID.key(), UiEvent.REQUEST.key(), getLoginMethod().value(), getCounterSource());
  }

  /**
   * Unlike the other trackers, this one sends the login method as its lowercased enum name rather
   * than value().
   */
  public void trackKnownDeviceBlock() {
    Counter.countAddTimestamp(this, UiEvent.EWALLET.key(), getPageEvent().key(), UiEvent.KNOWN_DEVICE_BLOCK.key(),
      getLoginMethod().name().toLowerCase(Locale.US), getCounterSource());
  }

  /**
   * returningUser goes only to the notifier; the activity finishes either way.
   */
  protected void completeLogin(boolean returningUser) {
    Log.d(getScreenName(), "loginComplete");
    LoginHelper.setLastLoginMethod(this, getLoginMethod());
    LoginStatusNotifier.loginComplete(getLoginMethod(), returningUser);
    finish();
  }

  protected void completeRegistration() {
    Log.d(getScreenName(), "registrationComplete");
    LoginHelper.setLastLoginMethod(this, getLoginMethod());
    LoginStatusNotifier.registrationComplete(getLoginMethod());
    finish();
  }

  protected String getCounterSource() {
    return SessionHelper.getHostAppId(this);
  }

  protected void postGenericError() {
    runOnUiThread(new GenericErrorRunnable(this));
  }

  /**
   * -1 is the value that showError maps to the generic error string.
   */
  protected void postUnknownError() {
    postErrorCode(-1);
  }

  protected void postErrorCode(int errorId) {
    runOnUiThread(new LoginFailureRunnable(this, errorId));
  }

  protected void showGenericError() {
    showError(-1);
  }

  /**
   * Example: showError(-1) toasts api_client_error, while an id of zero or more is used as the
   * string resource as given.
   */
  protected void showError(int errorId) {
    showToast(errorId < 0 ? R.string.api_client_error : errorId);
    setProcessing(false);
  }
}
