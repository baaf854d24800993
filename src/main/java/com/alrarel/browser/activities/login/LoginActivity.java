/*
 * Drives a paged login and registration flow for a wallet account, by phone number or by an OAuth
 * provider such as Facebook. The phone path goes from number entry to reCAPTCHA, the login
 * request, confirmation code entry, an advertising-id fetch, phone confirmation and, when the
 * server asks for it, operator selection. The OAuth path enters through the LoginStatusNotifier
 * observer callbacks, fetches the advertising id, may show an extra-data page, and then sends a
 * Facebook confirmation. Both paths end in onConfirmationResponse, which routes by response type.
 * The fields phoneNumber, captchaToken, advertisingId and loginMethod carry state between these
 * asynchronous steps.
 */
package com.alrarel.browser.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.DeviceAlreadyRegistered;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.api.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmFacebookRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmLoginResponse;
import com.ralvonix.ewallet.sdk.api.user.ConfirmPhoneRequest;
import com.ralvonix.ewallet.sdk.api.user.SubmitPhoneRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.OAuthHandler;
import com.alrarel.browser.fragment.login.BaseLoginActivityFragment;
import com.alrarel.browser.fragment.login.ConfirmPhoneNumberFragment;
import com.alrarel.browser.fragment.login.EnterPhoneNumberFragment;
import com.alrarel.browser.fragment.login.FacebookExtraFragment;
import com.alrarel.browser.fragment.login.SelectOperatorFragment;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that allows the user to sign into eWallet via multiple login methods
 */

public class LoginActivity extends BaseLoginActivity implements LoginStatusNotifier.Observer {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Pager positions; they must match the order in which getFragments adds the fragments.
     */
    private static final int PAGER_INDEX_ENTER_NUMBER = 0;
    private static final int PAGER_INDEX_CONFIRM_NUMBER = 1;
    private static final int PAGER_INDEX_SELECT_OPERATOR = 2;
    private static final int PAGER_INDEX_FACEBOOK_EXTRA = 3;
    /**
     * Set in advertisingIdCallback; submitFacebookConfirmationCall reads it later, including when
     * it runs from the extra-data page.
     */
    private String advertisingId;
    /**
     * Holds the typed number until the login response replaces it with the number the server
     * returns; later confirm and set-operator requests use that value.
     */
    private String phoneNumber;

    private EnterPhoneNumberFragment enterPhoneNumberFragment;
    private ConfirmPhoneNumberFragment confirmPhoneNumberFragment;
    private SelectOperatorFragment selectOperatorFragment;
    private FacebookExtraFragment facebookExtraFragment;

    private LoginMethod loginMethod;
    /**
     * Stays null until onCreate runs initOAuthHandlers.
     */
    private List<OAuthHandler> oAuthHandlers;
    private static final String CAPTCHA_SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";
    /**
     * Only one login request may use a token: both response paths of submitLoginRequest reset it
     * to null.
     */
    private String captchaToken;
    /**
     * Keeps only the low 16 bits of a request code, e.g. 0x00010064 & 0xFFFF = 0x64 (100).
     */
    private int INTENT_REQUEST_CODE_MASK = 0x0000FFFF;

    protected LoginMethod getLoginMethod() {
        // When no method has been set yet, the flow is treated as a phone login.
        return loginMethod != null ? loginMethod : LoginMethod.PHONE;
    }

    public void setLoginMethod(LoginMethod method) {
        loginMethod = method;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handlers compare against the masked code, so any bits set above the low 16 are ignored.
        int maskedRequestCode = requestCode & INTENT_REQUEST_CODE_MASK;
        // The first handler that reports it consumed the result stops the loop, so the order of
        // registration decides precedence.
        for (OAuthHandler oAuthHandler : oAuthHandlers) {
            if(oAuthHandler.handleActivityResult(maskedRequestCode, resultCode, intent)) {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefills the number into enterPhoneNumberFragment, so that fragment must already exist
        // at this point, that is, initFragments must have run first.
        handleIntentExtras();
        initOAuthHandlers();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer that initOAuthHandlers added, so notifications stop reaching a
        // destroyed activity.
        LoginStatusNotifier.removeLoginStatusObserver(this);
        WalletSDK.flushCounters(getApplicationContext());
        super.onDestroy();
    }

    private void initOAuthHandlers() {
        LoginStatusNotifier.addLoginStatusObserver(this);
        oAuthHandlers = new ArrayList<>();
    }

    /**
     * Must be called after onCreate, since the list is created there.
     */
    public void registerOAuthHandler(OAuthHandler oAuthHandler) {
        oAuthHandlers.add(oAuthHandler);
    }

    protected void setupToolbar() {
        // No toolbar on this screen
    }

    @Override
    protected TrackingStrings counterKeyForStep(int stepIndex) {
        switch (stepIndex) {
            case PAGER_INDEX_ENTER_NUMBER:
                return TrackingStrings.PHONE_NUMBER;
            case PAGER_INDEX_CONFIRM_NUMBER:
                return TrackingStrings.CONF_CODE;
            case PAGER_INDEX_SELECT_OPERATOR:
                return TrackingStrings.SELECT_OPERATOR;
            case PAGER_INDEX_FACEBOOK_EXTRA:
                return TrackingStrings.FACEBOOK_EXTRA;
            default:
                // Any page outside the four login pages, including those appended from the base
                // class, gets the BLANK key.
                return TrackingStrings.BLANK;
        }
    }

    @Override
    protected boolean handledSubmitStep() {
        boolean handled = true;
        switch(viewPager.getCurrentItem()) {
            case PAGER_INDEX_ENTER_NUMBER:
                onPhoneNumberSubmit();
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                onConfirmationCodeSubmit();
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                onSelectOperatorSubmit();
                break;
            case PAGER_INDEX_FACEBOOK_EXTRA:
                onExtraDataSubmit();
                break;
            default:
                // Pages beyond the four known ones are reported as not handled here.
                handled = false;
        }

        return handled;
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        enterPhoneNumberFragment = new EnterPhoneNumberFragment();
        confirmPhoneNumberFragment = new ConfirmPhoneNumberFragment();
        selectOperatorFragment = new SelectOperatorFragment();
        facebookExtraFragment = new FacebookExtraFragment();
    }

    @Override
    protected List<BaseLoginActivityFragment> getFragments() {
        List<BaseLoginActivityFragment> fragments = new ArrayList<>();

        fragments.add(enterPhoneNumberFragment);
        fragments.add(confirmPhoneNumberFragment);
        fragments.add(selectOperatorFragment);
        fragments.add(facebookExtraFragment);
        // Base-class fragments come after index 3, so the four login pages keep positions 0 to 3.
        fragments.addAll(super.getFragments());

        return fragments;
    }

    public boolean handleBackPressed() {
        boolean handled = true;
        int currentIndex = viewPager.getCurrentItem();
        int previousIndex = currentIndex - 1;

        // The extra-data page is reached directly from the OAuth path, so going back skips the
        // confirm and operator pages and returns to number entry.
        if(currentIndex == PAGER_INDEX_FACEBOOK_EXTRA) {
            previousIndex = PAGER_INDEX_ENTER_NUMBER;
        }

        if (currentIndex > PAGER_INDEX_ENTER_NUMBER) {
            // From the operator page (previous index 1), back also skips the confirmation page and
            // jumps to number entry without animation.
            if(previousIndex == PAGER_INDEX_CONFIRM_NUMBER) {
                viewPager.setCurrentItem(PAGER_INDEX_ENTER_NUMBER);
            } else {
                viewPager.setCurrentItem(previousIndex,true);
            }
        } else {
            // Back on the first page cancels the login and returns false, leaving the back press
            // to the caller.
            LoginStatusNotifier.loginCancelled(getLoginMethod());
            handled = false;
        }

        return handled;
    }

    protected void updateNextButton(int position) {
        // Positions other than the four login pages leave the button text unchanged.
        switch (position) {
            case PAGER_INDEX_ENTER_NUMBER:
                nextButton.setText(enterPhoneNumberFragment.getButtonResource());
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                nextButton.setText(confirmPhoneNumberFragment.getButtonResource());
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                nextButton.setText(selectOperatorFragment.getButtonResource());
                break;
            case PAGER_INDEX_FACEBOOK_EXTRA:
                nextButton.setText(facebookExtraFragment.getButtonResource());
                break;
        }
    }

    @Override
    public void requestSubmit(BaseLoginActivityFragment.FragmentType type) {
        // A fragment's submit request is honoured only when that fragment is the visible page, so
        // requests from pages that are off screen are dropped.
        switch(viewPager.getCurrentItem()) {
            case PAGER_INDEX_ENTER_NUMBER:
                if(type != BaseLoginActivityFragment.FragmentType.ENTER_NUMBER) {
                    return;
                }
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                if(type != BaseLoginActivityFragment.FragmentType.CONFIRM_NUMBER) {
                    return;
                }
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                if(type != BaseLoginActivityFragment.FragmentType.SELECT_OPERATOR) {
                    return;
                }
                break;
            case PAGER_INDEX_FACEBOOK_EXTRA:
                if(type != BaseLoginActivityFragment.FragmentType.FACEBOOK_EXTRA) {
                    return;
                }
                break;
            default:
                return;
        }

        onNextClicked();
    }

    @Override
    public void advertisingIdCallback(String advertisingId, String installId) {
        // Counted and stored before branching, whichever login method is active.
        countAdvertisingIdCallback();
        this.advertisingId = advertisingId;
        if(getLoginMethod() == LoginMethod.PHONE) {
            // Phone path: sends the number saved during number entry together with the ids from
            // the fetch; the response is handed to the UI thread.
            WalletSDK.Logins.confirmPhoneRequest(
                    this, phoneNumber, installId, advertisingId,
                    response -> runOnUiThread(() -> onConfirmationResponse(response)), this::onLoginFailed);
        } else if(getLoginMethod() == LoginMethod.FACEBOOK) {
            // Facebook path: shows the extra-data page when that fragment needs input; otherwise
            // it records the step as not required and confirms at once.
            if(facebookExtraFragment.dataInputRequired()) {
                viewPager.setCurrentItem(PAGER_INDEX_FACEBOOK_EXTRA,true);
                setProcessingViewVisible(false);
            } else {
                countStepAction(PAGER_INDEX_FACEBOOK_EXTRA, getFlowKey(), TrackingStrings.NOT_REQUIRED);
                setProcessingViewVisible(true);
                submitFacebookConfirmationCall();
            }
        }
    }

    @Override
    protected void onConfirmationResponse(JanaApiResponse response) {
        ConfirmLoginResponse confirmLoginResponse = (ConfirmLoginResponse) response;
        // Stays -1 when the failed response carries no error object.
        int messageId = -1;

        if(!confirmLoginResponse.isSuccessful()) {
            if(confirmLoginResponse.hasError()) {
                JanaApiError error = confirmLoginResponse.getError();
                messageId = error.getMessageId();
                // When the device is already registered, the flow is counted and stepped back
                // before the failure is reported.
                if(DeviceAlreadyRegistered.class.isAssignableFrom(error.getClass())) {
                    countKnownDeviceBlock();
                    onBackPressed();
                }
            } else {
                showError(R.string.api_client_error);
                messageId = -1;
            }

            onLoginFailed(messageId);
        } else {
            if (response instanceof ConfirmPhoneRequest.PhoneLoginResponse) {
                // A false result means the server requires an operator, so the operator page is
                // shown.
                if(!handlePhoneLoginResponse(response)) {
                    viewPager.setCurrentItem(PAGER_INDEX_SELECT_OPERATOR,true);
                    setProcessingViewVisible(false);
                }
            } else if (response instanceof ConfirmFacebookRequest.FacebookLoginResponse) {
                handleFacebookLoginResponse(response);
            }
        }
    }

    private void onExtraDataSubmit() {
        if(TextUtils.isEmpty(LocaleHelper.getCountry())){
            showError(R.string.please_select_a_country);
            setProcessingViewVisible(false);
        } else {
            countStepAction(PAGER_INDEX_FACEBOOK_EXTRA, getFlowKey(), TrackingStrings.COMPLETE);
            setProcessingViewVisible(true);
            submitFacebookConfirmationCall();
        }
    }

    private boolean handlePhoneLoginResponse(JanaApiResponse response) {
        boolean success = true;
        ConfirmPhoneRequest.PhoneLoginResponse res =(ConfirmPhoneRequest.PhoneLoginResponse) response;
        // Clears the code entry so a later visit to the confirmation page starts empty.
        confirmPhoneNumberFragment.clearConfCodeEntry();

        WalletSDK.Logins.onConfirmationSuccess(getApplicationContext(), res, getLoginMethod());

        WalletSDK.addPhoneNumberAsync(getApplicationContext(), phoneNumber);
        // Stored before branching, so the last number is saved whichever branch follows.
        SharedPrefs.putString("last_login_number", phoneNumber);
        // Returning user with no operator needed logs in; a new user with no operator needed
        // finishes registration; if an operator is needed, false is returned.
        if(res.isReturningUser() && !res.mustSetOperator()) {
            loginComplete(true);
        } else if(!res.mustSetOperator()) {
            registrationComplete();
        } else {
            success = false;
        }

        return success;
    }

    private boolean handleFacebookLoginResponse(JanaApiResponse response) {
        ConfirmFacebookRequest.FacebookLoginResponse res =(ConfirmFacebookRequest.FacebookLoginResponse) response;
        WalletSDK.Logins.onConfirmationSuccess(getApplicationContext(), res, getLoginMethod());
        // Takes the server's country only when it is not blank, so a known local country is never
        // cleared.
        if(!StringUtils.isBlank(res.getUserCountry())) {
            LocaleHelper.setCountry(res.getUserCountry());
        }
        if(res.isReturningUser()) {
            loginComplete(true);
        } else {
            registrationComplete();
        }
        // Always true; the caller ignores the value.
        return true;
    }

    private void handleIntentExtras() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String prefillNumber = bundle.getString("phone_number");
                if(prefillNumber != null) {
                    enterPhoneNumberFragment.prepopulateNumber(prefillNumber);
                }
            }
        }
    }

    private void onPhoneNumberSubmit() {
        // Sets the method to PHONE before validating, even when validation then fails.
        loginMethod = LoginMethod.PHONE;
        phoneNumber = enterPhoneNumberFragment.getPhoneNumber();
        if(StringUtils.isBlank(phoneNumber)) {
            showError(R.string.invalid_phone_number);
            setProcessingViewVisible(false);
        } else if(StringUtils.isBlank(LocaleHelper.getCountry())) {
            showError(R.string.please_select_a_country);
            setProcessingViewVisible(false);
        } else {
            // reCAPTCHA is shown only when the experiment variant is 0 and no token is held; a
            // token obtained by the widget leads to the else branch on the next submit.
            if (ExperimentManager.getExperimentVariant("browser_recaptcha_shutoff_off") == 0 && StringUtils.isBlank(captchaToken)) {
                showReCaptchaWidget();
            } else {
                // The request may be sent with a blank token, and that case is counted as not
                // shown.
                if (StringUtils.isBlank(captchaToken)) {
                    CounterClient.count(TrackingStrings.RECAPTCHA.value(), TrackingStrings.NOT_SHOWN.value());
                }
                WalletSDK.Logins.submitLoginRequest(
                        this, phoneNumber, captchaToken,
                        response -> {
                            SubmitPhoneRequest.LoginResponse submitLoginResponse = (SubmitPhoneRequest.LoginResponse)response;
                            runOnUiThread(() -> {
                                // Reset whether the request succeeded or not, so each new submit
                                // needs a fresh token.
                                captchaToken = null;
                                if (!submitLoginResponse.isSuccessful()) {
                                    if (submitLoginResponse.hasError()) {
                                        JanaApiError error = submitLoginResponse.getError();
                                        showError(error.getMessageId());
                                    } else {
                                        showError(R.string.api_client_error);
                                    }

                                    setProcessingViewVisible(false);
                                } else {
                                    // The number the server returns replaces the typed one and is
                                    // passed to both later pages before the pager moves on.
                                    phoneNumber = submitLoginResponse.getPhoneNumber();
                                    confirmPhoneNumberFragment.setPhoneNumber(phoneNumber);
                                    selectOperatorFragment.setPhoneNumber(phoneNumber);
                                    viewPager.setCurrentItem(PAGER_INDEX_CONFIRM_NUMBER, true);
                                    confirmPhoneNumberFragment.clearConfCodeEntry();
                                    setProcessingViewVisible(false);
                                }
                            });
                        },
                        () -> {
                            // Runs on the callback's thread, not through runOnUiThread.
                            captchaToken = null;
                            onLoginError();
                        });
            }
        }
    }

    private void onConfirmationCodeSubmit() {
        String confirmationCode = confirmPhoneNumberFragment.getConfirmationCode();
        if(StringUtils.isBlank(confirmationCode)) {
            showError(R.string.invalid_confirmation_code);
            setProcessingViewVisible(false);
        } else {
            // The code is passed on to fetchAdvertisingId; this activity receives the result in
            // advertisingIdCallback, which sends the phone confirmation.
            countAdvertisingIdRequest();
            DeviceUtil.fetchAdvertisingId(this, confirmationCode, this);
        }
    }

    private void submitFacebookConfirmationCall() {
        WalletSDK.Logins.confirmFacebookRequest(
                this, advertisingId,
                response -> runOnUiThread(() -> onConfirmationResponse(response)),
                () -> {
                    // A failed Facebook confirmation reports the failure and closes the activity,
                    // not just the current page.
                    onLoginFailed();
                    finish();
                });
    }

    private void onSelectOperatorSubmit() {
        String operatorId = selectOperatorFragment.getSelectedOperatorId();
        String circleId =selectOperatorFragment.getSelectedCircleId();
        if(StringUtils.isBlank(operatorId)) {
            showError(R.string.please_select_an_operator);
            setProcessingViewVisible(false);
        } else if(LocaleHelper.isIndia() && StringUtils.isBlank(circleId)) {
            showError(R.string.please_select_a_circle);
            setProcessingViewVisible(false);
        } else {
            WalletSDK.Logins.setOperatorRequest(
                    this, phoneNumber, operatorId, circleId, true,
                    response -> {
                        SetOperatorRequest.SetOperatorResponse setOperatorResponse = (SetOperatorRequest.SetOperatorResponse)response;
                        if (!setOperatorResponse.isSuccessful()) {
                            runOnUiThread(() -> {
                                if (setOperatorResponse.hasError()) {
                                    JanaApiError janaApiError = setOperatorResponse.getError();
                                    showError(janaApiError.getMessageId());
                                } else {
                                    showError(R.string.api_client_error);
                                }

                                setProcessingViewVisible(false);
                            });
                        } else {
                            // Shadows the phoneNumber field; it is the server's record of the
                            // number.
                            PhoneNumber phoneNumber = setOperatorResponse.getPhoneNumber();
                            // A nickname is generated and sent only when none exists and an
                            // operator name is known.
                            if (StringUtils.isBlank(phoneNumber.getNickname()) && !StringUtils.isBlank(phoneNumber.getOperatorName())) {
                                phoneNumber.setNickname(WalletSDK.Nicknames.getNicknameForNumber(this, phoneNumber));
                                WalletSDK.PhoneNumbers.updateNumberRequest(getApplicationContext(), phoneNumber);
                            }
                            // Runs on the response thread before control returns to the UI thread
                            // to finish registration.
                            WalletSDK.PhoneNumbers.updatePhoneNumberBlocking(this, phoneNumber);
                            runOnUiThread(() -> {
                                setProcessingViewVisible(false);
                                registrationComplete();
                            });
                        }
                    },
                    this::onLoginError);
        }
    }

    private void showReCaptchaWidget() {
        SafetyNet.getClient(this).verifyWithRecaptcha(CAPTCHA_SITE_KEY)
                .addOnSuccessListener(this, response -> {
                    // An empty token is ignored, leaving the processing view and counters as they
                    // were.
                    if (!response.getTokenResult().isEmpty()) {
                        captchaToken = response.getTokenResult();
                        setProcessingViewVisible(true);
                        // Re-runs the next action now that a token is held, which sends the login
                        // request instead of showing the widget again.
                        onNextClicked();
                        CounterClient.count(TrackingStrings.RECAPTCHA.value(),
                                TrackingStrings.SUCCESS.value());
                    }
                })
                .addOnFailureListener(this, e -> {
                    String count = TrackingStrings.ERROR.value();
                    if (e instanceof ApiException) {
                        // An error occurred when communicating with the
                        // reCAPTCHA service; log its status code.
                        ApiException apiException = (ApiException) e;
                        Log.d(TAG, "Error message: " +
                                CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                        count = TrackingStrings.API_ERROR.value();
                    } else {
                        // A different, unknown type of error occurred.
                        Log.d(TAG, "Unknown type of error: " +
                                e.getMessage());
                    }

                    CounterClient.count(TrackingStrings.RECAPTCHA.value(), count);
                    showError(R.string.api_client_error);
                    setProcessingViewVisible(false);
                });

        // Counted when verification starts, before any success or failure arrives.
        CounterClient.count(TrackingStrings.RECAPTCHA.value(), TrackingStrings.SHOWN.value());
    }

    public void validateInput() {
        // Does nothing when no fragment is current.
        if(getCurrentFragment() != null) {
            getCurrentFragment().validateInputs();
        }
    }

    public void superNextClicked() {
        super.onNextClicked();
    }

    /* LoginStatusNotifier.Observer methods */
    public void onLoginStart(LoginMethod method) {
        // Stores the method so later steps, getLoginMethod and cancellation, report it.
        setLoginMethod(method);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.START_WALLET_REGISTRATION.value(),
                method.value());
        FabricHelper.registrationStart();
        ThirdPartyAttributionHelper.trackRegistrationStart();
    }

    public void onLoginComplete(LoginMethod method, boolean newLoginSession) {
        // The second argument is always true here; the third passes on whether a new session
        // started.
        RegistrationHelper.completeEWalletRegFlow(method, true, newLoginSession);
    }

    public void onRegistrationComplete(LoginMethod method) {
        // Registration is recorded as a successful flow that did not start a new login session.
        RegistrationHelper.completeEWalletRegFlow(method, true, false);
    }

    public void onLogout() {
        LoginMethod lastMethod = WalletWrapper.getInstance().getLastLoginMethod();
        // Falls back to UNKNOWN when the wallet holds no last login method.
        String method = TrackingStrings.UNKNOWN.value();
        if(lastMethod != null) {
            method = lastMethod.value();
        }
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_LOGOUT.value(), method);
    }

    public void onLoginFailed(LoginMethod method) {
        // A null method is counted as UNKNOWN; the same fallback is used in the OAuth callbacks
        // below.
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_LOGIN_FAILED.value(),
                method != null ? method.value() : TrackingStrings.UNKNOWN.value());
    }

    public void onLoginCancelled(LoginMethod method) {
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_LOGIN_CANCELLED.value(),
                method != null ? method.value() : TrackingStrings.UNKNOWN.value());
        // Also marks the registration status as cancelled, so OAuth errors and cancels that call
        // this method share that side effect.
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.CANCELLED);
    }

    @Override
    public void onOAuthExists(LoginMethod loginMethod) {
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_OAUTH_EXISTS.value(),
                loginMethod != null ? loginMethod.value() : TrackingStrings.UNKNOWN.value());
    }

    public void onOAuthSuccess(LoginMethod method) {
        setLoginMethod(method);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_OAUTH_SUCCESS.value(),
                method != null ? method.value() : TrackingStrings.UNKNOWN.value());
        // Passes null where the phone path passes the confirmation code; the result comes back
        // through advertisingIdCallback, which takes the Facebook branch when this method is
        // FACEBOOK.
        DeviceUtil.fetchAdvertisingId(this, null, this);
    }

    public void onOAuthStart(LoginMethod method) {
        setLoginMethod(method);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_OAUTH_START.value(),
                method != null ? method.value() : TrackingStrings.UNKNOWN.value());
    }

    public void onOAuthError(LoginMethod method, String message) {
        // Records a cancellation first, then the specific error with its message, which becomes
        // empty when null.
        onLoginCancelled(method);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_OAUTH_ERROR.value(),
                method != null ? method.value() : TrackingStrings.UNKNOWN.value(),
                StringUtils.nullToEmpty(message));
    }

    public void onOAuthCancel(LoginMethod method) {
        // Records the cancellation and status change first, then the OAuth-specific cancel event.
        onLoginCancelled(method);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.EWALLET_OAUTH_CANCEL.value(),
                method != null ? method.value() : TrackingStrings.UNKNOWN.value());
    }
}
