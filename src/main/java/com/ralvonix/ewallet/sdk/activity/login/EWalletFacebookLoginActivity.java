/*
 * Runs the Facebook login flow: a single pager step for extra data such as the country, ending in
 * a confirm request that carries the device advertising id. On create, an existing session
 * completes the login at once; otherwise the activity starts processing and fetches the
 * advertising id. The fetch callback stores the id and calls checkLoginStatus, which completes the
 * login, waits for the user to fill in the country, or sends the confirm request at once. The
 * reply returns through FacebookResponseCallback to handleConfirmationResponse on the UI thread.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.DeviceAlreadyRegistered;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.ConfirmFacebookRequest;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.fragment.login.BaseLoginStep;
import com.ralvonix.ewallet.sdk.fragment.login.FacebookExtraStep;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.LoginHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class EWalletFacebookLoginActivity extends BaseLoginActivity {
  private FacebookExtraStep facebookStep;
  /**
   * Set only by advertisingIdCallback and passed with each confirm request.
   */
  private String advertisingId;

  @Override
  protected LoginMethod getLoginMethod() {
    return LoginMethod.FACEBOOK;
  }

  /**
   * Cancellation is reported only on page 0, and the method returns false on every page.
   */
  @Override
  public boolean handleBackPress() {
    if (viewPager.getCurrentItem() == 0) {
      LoginStatusNotifier.loginCancelled(getLoginMethod());
    }
    return false;
  }

  /**
   * The id is stored before checkLoginStatus runs, because that call may send the confirm request
   * that reads it.
   */
  @Override
  public void advertisingIdCallback(String adId, String adTrackingEnable) {
    trackAdvertisingIdCallback();
    this.advertisingId = adId;
    checkLoginStatus();
  }

  @Override
  protected void initSteps() {
    super.initSteps();
    // The step is created here and placed by createSteps as page 0.
    facebookStep = new FacebookExtraStep();
  }

  @Override
  protected List<BaseLoginStep> createSteps() {
    List<BaseLoginStep> steps = new ArrayList<>();
    steps.add(facebookStep);
    steps.addAll(super.createSteps());

    return steps;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A stored session token means the user is already logged in, so the activity completes as a
    // returning user and skips the rest of setup.
    if (SessionHelper.hasSessionToken(this)) {
      completeLogin(true);
      return;
    }

    setProcessing(true);
    // If an id is already held the status check runs directly; otherwise the id is fetched and the
    // check follows in advertisingIdCallback.
    if (!FormatUtil.isBlank(advertisingId)) {
      checkLoginStatus();
    } else {
      trackAdvertisingIdRequest();
      DeviceUtil.fetchAdvertisingId(this, null, this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The activity closes whenever it resumes with no current Facebook access token or with an
    // expired one.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null || accessToken.isExpired()) {
      finish();
    }
  }

  @Override
  protected boolean isPageValid() {
    // Processing is switched on and the keyboard hidden before dispatching; submitCountryStep
    // switches processing off on its failure paths, and any page other than 0 is reported invalid.
    boolean isValid = true;
    setProcessing(true);
    hideKeyboard();
    switch (viewPager.getCurrentItem()) {
      case 0:
        submitCountryStep();
        break;

      default:
        isValid = false;
        break;
    }

    return isValid;
  }

  @Override
  protected void onStepSelected(int position) {
    // Page 0 takes its button label from the Facebook step; other pages leave the label unchanged.
    switch (position) {
      case 0:
        submitButton.setText(facebookStep.getDoneButtonText());
        break;

      default:
        break;
    }
  }

  @Override
  protected UiEvent getStepEvent(int step) {
    UiEvent retVal;
    switch (step) {
      case 0:
        retVal = UiEvent.FACEBOOK_EXTRA_DATA;
        break;

      default:
        retVal = UiEvent.BLANK;
        break;
    }

    return retVal;
  }

  @Override
  public void onStepChanged(BaseLoginStep.Step loginStep) {
    // Step events that do not match the page being shown are ignored, so only a FACEBOOK_EXTRA
    // event on page 0 submits.
    switch (viewPager.getCurrentItem()) {
      case 0:
        if (loginStep != BaseLoginStep.Step.FACEBOOK_EXTRA) {
          return;
        }
        break;

      default:
        return;
    }

    submitStep();
  }

  @Override
  protected void handleConfirmationResponse(JanaApiResponse response) {
    if (!response.isSuccessful()) {
      Log.d(getScreenName(), "onConfirmationResponse: not successful");
      if (response.hasError()) {
        JanaApiError error = response.getError();
        Log.d(getScreenName(), "onConfirmationResponse: " + error.getName());
        showToast(error.getMessageId());

        // A DeviceAlreadyRegistered error, or any subclass of it, is counted and backs the user
        // out of the flow after its toast.
        if (DeviceAlreadyRegistered.class.isAssignableFrom(error.getClass())) {
          trackKnownDeviceBlock();
          onBackPressed();
        }
      } else {
        showToast(R.string.api_client_error);
      }
      // Processing is cleared on every failure, including the known-device case.
      setProcessing(false);
    } else {
      ConfirmFacebookRequest.FacebookLoginResponse facebookResponse = (ConfirmFacebookRequest.FacebookLoginResponse) response;
      LoginHelper.onConfirmationSuccess(this, facebookResponse, getLoginMethod());
      // When the server returns a country, it replaces the locale's country.
      if (!FormatUtil.isBlank(facebookResponse.getUserCountry())) {
        LocaleHelper.setCountry(this, facebookResponse.getUserCountry());
      }

      // Returning users complete login; new users have processing cleared and complete
      // registration.
      if (facebookResponse.isReturningUser()) {
        completeLogin(true);
      } else {
        setProcessing(false);
        completeRegistration();
      }
    }
  }

  private void submitCountryStep() {
    // Example: with no country chosen, please_select_a_country is shown and processing stops; with
    // no API client, the generic error is shown; otherwise the timing is recorded as COMPLETE and
    // the request is sent.
    if (FormatUtil.isBlank(LocaleHelper.getCountry(this))) {
      showToast(R.string.please_select_a_country);
      setProcessing(false);
    } else if (ApiClientProvider.getClient(this) == null) {
      showToast(R.string.api_client_error);
      setProcessing(false);
    } else {
      trackStepTiming(0, getPageEvent(), UiEvent.COMPLETE);
      sendFacebookConfirmRequest();
    }
  }

  /**
   * Runs after the advertising id is known. With a blank country the spinner stops so the user can
   * fill in the step; otherwise the step is skipped, its timing recorded as NOT_REQUIRED.
   */
  private void checkLoginStatus() {
    if (SessionHelper.hasSessionToken(this)) {
      completeLogin(true);
    } else if (facebookStep.isCountryBlank()) {
      setProcessing(false);
    } else {
      setProcessing(true);
      trackStepTiming(0, getPageEvent(), UiEvent.NOT_REQUIRED);
      sendFacebookConfirmRequest();
    }
  }

  /**
   * Responses go to FacebookResponseCallback and network failures to FacebookLoginFailureCallback,
   * both bound to this activity.
   */
  private void sendFacebookConfirmRequest() {
    LoginHelper.confirmFacebookRequest(this, advertisingId, new FacebookResponseCallback(this), new FacebookLoginFailureCallback(this));
  }
}
