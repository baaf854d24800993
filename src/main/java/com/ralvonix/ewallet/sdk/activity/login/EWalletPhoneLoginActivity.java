/*
 * Drives phone number login over three pager pages: entering the number, entering the confirmation
 * code, and picking an operator and circle when the server requires it. The submit button
 * dispatches by page through isPageValid. The number is sent in a login request, the code triggers
 * an advertising id fetch whose callback sends the confirm request, and the operator is sent in a
 * set-operator request. The confirmation response decides whether to finish as a login, finish as
 * a registration, or move to the operator page. The phoneNumber field, set when page 0 is
 * submitted, is reused by the later pages and by the success path.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.DeviceAlreadyRegistered;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.ConfirmPhoneRequest;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.fragment.login.BaseLoginStep;
import com.ralvonix.ewallet.sdk.fragment.login.EnterPhoneStep;
import com.ralvonix.ewallet.sdk.fragment.login.OperatorSelectFragment;
import com.ralvonix.ewallet.sdk.fragment.login.PhoneConfirmationStep;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.LoginHelper;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class EWalletPhoneLoginActivity extends BaseLoginActivity {
  /**
   * Set by submitPhoneNumber; the confirm request, the operator request and the saved account all
   * read it, so page 0 must be submitted before pages 1 and 2.
   */
  String phoneNumber;
  PhoneConfirmationStep confirmationStep;
  OperatorSelectFragment operatorStep;

  private EnterPhoneStep phoneStep;

  @Override
  protected LoginMethod getLoginMethod() {
    return LoginMethod.PHONE;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pre-fills page 0 from the phone_number intent extra, if there is one.
    readPhoneFromIntent();
  }

  @Override
  protected void onDestroy() {
    // The flush is given the application context, which outlives this activity.
    Counter.flushCountersAsync(getApplicationContext());
    super.onDestroy();
  }

  @Override
  protected UiEvent getStepEvent(int step) {
    UiEvent retVal;
    switch (step) {
      case 0:
        retVal = UiEvent.PHONE_NUMBER;
        break;
      case 1:
        retVal = UiEvent.CONF_CODE;
        break;
      case 2:
        retVal = UiEvent.SELECT_OPERATOR;
        break;
      default:
        retVal = UiEvent.BLANK;
        break;
    }

    return retVal;
  }

  @Override
  protected boolean isPageValid() {
    // Unlike the Facebook flow, this method does not turn processing on itself, and each submit
    // method clears processing on its own validation failures. Pages outside 0 to 2 return false.
    switch (viewPager.getCurrentItem()) {
      case 0:
        submitPhoneNumber();
        break;
      case 1:
        submitConfirmationCode();
        break;
      case 2:
        submitOperator();
        break;
      default:
        return false;
    }

    return true;
  }

  @Override
  protected void initSteps() {
    super.initSteps();
    phoneStep = new EnterPhoneStep();
    confirmationStep = new PhoneConfirmationStep();
    operatorStep = new OperatorSelectFragment();
  }

  @Override
  protected List<BaseLoginStep> createSteps() {
    List<BaseLoginStep> steps = new ArrayList<>();
    steps.add(phoneStep);
    steps.add(confirmationStep);
    steps.add(operatorStep);
    steps.addAll(super.createSteps());

    return steps;
  }

  @Override
  public boolean handleBackPress() {
    // Example: from page 2, nextPosition is 1, so the pager jumps to page 0 without animation and
    // skips the code page; from page 1 it animates to page 0; on page 0 cancellation is reported
    // and false is returned.
    int position = viewPager.getCurrentItem();
    int nextPosition = position - 1;
    if (position > 0) {
      if (nextPosition == 1) {
        viewPager.setCurrentItem(0);
      } else {
        viewPager.setCurrentItem(nextPosition, true);
      }
      return true;
    } else {
      LoginStatusNotifier.loginCancelled(getLoginMethod());
      return false;
    }
  }

  @Override
  protected void onStepSelected(int position) {
    switch (position) {
      case 0:
        submitButton.setText(phoneStep.getSubmitButtonText());
        break;

      case 1:
        submitButton.setText(confirmationStep.getConfirmButtonText());
        break;

      case 2:
        submitButton.setText(operatorStep.getFinishButtonResId());
        break;

      default:
        break;
    }

    // The last page, by adapter count, gets centred text with no icon; earlier pages show the
    // chevron.
    if (position == viewPager.getAdapter().getCount() - 1) {
      centerButtonText();
    } else {
      showChevronIcon();
    }
  }

  @Override
  public void onStepChanged(BaseLoginStep.Step loginStep) {
    // A step event submits only when it matches the page shown: ENTER_NUMBER on page 0,
    // CONFIRM_NUMBER on page 1, SELECT_OPERATOR on page 2.
    switch (viewPager.getCurrentItem()) {
      case 0:
        if (loginStep != BaseLoginStep.Step.ENTER_NUMBER) {
          return;
        }
        break;

      case 1:
        if (loginStep != BaseLoginStep.Step.CONFIRM_NUMBER) {
          return;
        }
        break;

      case 2:
        if (loginStep != BaseLoginStep.Step.SELECT_OPERATOR) {
          return;
        }
        break;

      default:
        return;
    }

    submitStep();
  }

  @Override
  public void advertisingIdCallback(String adId, String adTrackingEnable) {
    trackAdvertisingIdCallback();
    // Sends the confirm request with the number from page 0, the tracking flag and the id; unlike
    // the Facebook flow, the id is not kept in a field.
    LoginHelper.confirmPhoneRequest(this, phoneNumber, adTrackingEnable, adId, new PhoneLoginResponseCallback(this),
      new PhoneLoginFailureCallback(this));
  }

  @Override
  protected void handleConfirmationResponse(JanaApiResponse response) {
    if (!response.isSuccessful()) {
      // errorId stays -1 when the response has no parsed error, and showError maps that to the
      // generic string; postErrorCode also reports the failed login.
      int errorId = -1;
      if (response.hasError()) {
        JanaApiError error = response.getError();
        errorId = error.getMessageId();

        // handle known device

        if (DeviceAlreadyRegistered.class.isAssignableFrom(error.getClass())) {
          // A known device is counted and the user is sent back a page before the error is posted.
          trackKnownDeviceBlock();
          onBackPressed();
        }
      } else {
        showToast(R.string.api_client_error);
      }

      postErrorCode(errorId);
    } else {
      ConfirmPhoneRequest.PhoneLoginResponse phoneResponse = (ConfirmPhoneRequest.PhoneLoginResponse) response;
      // On success the code input is cleared, and the number is saved as an account and remembered
      // under the last-login-number preference key, all before the next page is chosen.
      confirmationStep.clearInput();
      LoginHelper.onConfirmationSuccess(this, phoneResponse, getLoginMethod());
      AccountsDao.getInstance(this).insertPhoneNumberAsync(new PhoneNumber(phoneNumber));
      PrefsUtil.putString(this, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER", phoneNumber);

      // Example: a returning user with no operator required completes login, and a new user with
      // none required completes registration; whenever the server requires an operator, page 2
      // opens and processing stops so the user can choose.
      if (phoneResponse.isReturningUser() && !phoneResponse.mustSetOperator()) {
        completeLogin(true);
      } else {
        if (!phoneResponse.mustSetOperator()) {
          completeRegistration();
        } else {
          viewPager.setCurrentItem(2, true);
          setProcessing(false);
        }
      }
    }
  }

  private void readPhoneFromIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        String phoneNumber = extras.getString("phone_number");
        // Only a non-null phone_number extra is applied; otherwise page 0 is left as it is.
        if (phoneNumber != null) {
          phoneStep.setPhoneNumber(phoneNumber);
        }
      }
    }
  }

  private void submitPhoneNumber() {
    // The result is stored in the field before validation, even when it is blank.
    phoneNumber = phoneStep.getFullPhoneNumber();
    if (FormatUtil.isBlank(phoneNumber)) {
      showToast(R.string.invalid_phone_number);
      setProcessing(false);
    } else if (FormatUtil.isBlank(LocaleHelper.getCountry(this))) {
      showToast(R.string.please_select_a_country);
      setProcessing(false);
    } else {
      LoginHelper.submitLoginRequest(this, phoneNumber, new PhoneSubmitResponseCallback(this), new PhoneLoginNetworkFailureCallback(this));
    }
  }

  private void submitConfirmationCode() {
    String confirmationCode = confirmationStep.getInputText();
    if (FormatUtil.isBlank(confirmationCode)) {
      showToast(R.string.invalid_confirmation_code);
      setProcessing(false);
    } else {
      // The code is handed to the advertising id fetch, and the confirm request is sent from
      // advertisingIdCallback.
      trackAdvertisingIdRequest();
      DeviceUtil.fetchAdvertisingId(this, confirmationCode, this);
    }
  }

  private void submitOperator() {
    String operatorKey = operatorStep.getOperatorKey();
    String circleKey = operatorStep.getCircleKey();

    if (FormatUtil.isBlank(operatorKey)) {
      showToast(R.string.please_select_an_operator);
      setProcessing(false);
    } else if (LocaleHelper.isIndia(this) && FormatUtil.isBlank(circleKey)) {
      showToast(R.string.please_select_a_circle);
      setProcessing(false);
    } else {
      // Results come back through OperatorResponseCallback and PhoneLoginAbortCallback.
      LoginHelper.setOperatorRequest(this, phoneNumber, operatorKey, circleKey, true, new OperatorResponseCallback(this),
        new PhoneLoginAbortCallback(this));
    }
  }

  public void centerButtonText() {
    // Centres the text on both axes and removes every compound drawable.
    submitButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    submitButton.setCompoundDrawables(null, null, null, null);
  }

  public void showChevronIcon() {
    // Aligns the text to the end and draws the chevron in the right-hand slot at its intrinsic
    // size.
    submitButton
      .setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    submitButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
      ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_white_24dp), null);
  }

  /**
   * Goes on with the current step, as the next button does (e.g. after the SMS permission dialog
   * is declined).
   */
  public void continueToNextStep() {
    submitStep();
  }
}
