package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.facebook.AccessToken;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.api.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmFacebookRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmLoginResponse;
import com.ralvonix.ewallet.sdk.api.user.ConfirmPhoneRequest;
import com.ralvonix.ewallet.sdk.api.user.SubmitPhoneRequest;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

/**
 * The login and registration calls of the wallet API: user/login, user/confirm, user/confirm_fb
 * and operator/set. Responses and failures go to the given callbacks, on the network thread.
 */
public class LoginHelper extends LoginMethodHelper {

    private static final String TAG = LoginHelper.class.getSimpleName();

    /**
     * Sends the phone number; the server answers by sending a confirmation code to it.
     */
    public static void submitLoginRequest(Context context, String phoneNumber,
                                          JanaApiResponse.Callback callback,
                                          JanaApiResponse.FailureCallback failureCallback) {
        doRequest(context, new SubmitPhoneRequest(phoneNumber, LocaleHelper.getCountry(context),
                LocaleHelper.getDefaultLanguage()), callback, failureCallback);
    }

    public static void submitLoginRequest(Context context, String phoneNumber, String captchaToken,
                                          JanaApiResponse.Callback callback,
                                          JanaApiResponse.FailureCallback failureCallback) {
        doRequest(context, new SubmitPhoneRequest(phoneNumber, LocaleHelper.getCountry(context),
                LocaleHelper.getDefaultLanguage(), captchaToken), callback, failureCallback);
    }

    /**
     * Confirms the phone number with the code the server sent; a successful answer holds the
     * session (see {@link #onConfirmationSuccess}) and the number is kept as the last login number.
     */
    public static void confirmPhoneRequest(Context context, String phoneNumber, String confirmationCode,
                                           String advertisingId,
                                           JanaApiResponse.Callback callback,
                                           JanaApiResponse.FailureCallback failureCallback) {
        doRequest(context, new ConfirmPhoneRequest(phoneNumber, LocaleHelper.getCountry(context),
                confirmationCode, DeviceUtil.getAndroidId(context), advertisingId,
                DeviceUtil.getInstallId(context), DeviceUtil.getSerial(),
                SessionHelper.getHostAppId(context), SessionHelper.getHostAppVersion(context)),
                response -> {
                    if (response.isSuccessful()) {
                        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER", phoneNumber);
                    }
                    callback.onResponse(response);
                }, failureCallback);
    }

    /**
     * Logs in with the current Facebook access token.
     */
    public static void confirmFacebookRequest(Context context, String advertisingId,
                                              JanaApiResponse.Callback callback,
                                              JanaApiResponse.FailureCallback failureCallback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        doRequest(context, new ConfirmFacebookRequest(accessToken == null ? null : accessToken.getToken(),
                LocaleHelper.getCountry(context), DeviceUtil.getAndroidId(context), advertisingId,
                DeviceUtil.getInstallId(context), DeviceUtil.getSerial(),
                SessionHelper.getHostAppId(context), SessionHelper.getHostAppVersion(context)),
                callback, failureCallback);
    }

    public static void setOperatorRequest(Context context, String phoneNumber, String operatorId,
                                          String circleId, boolean isRegistration,
                                          JanaApiResponse.Callback callback,
                                          JanaApiResponse.FailureCallback failureCallback) {
        doRequest(context, new SetOperatorRequest(SessionHelper.getSessionToken(context), phoneNumber,
                operatorId, circleId, isRegistration), callback, failureCallback);
    }

    /**
     * Starts the session that a successful confirmation returned.
     */
    public static void onConfirmationSuccess(Context context, ConfirmLoginResponse response,
                                             LoginMethod loginMethod) {
        SessionHelper.setSessionToken(context, response.getSessionToken());
        SessionHelper.setUserId(context, response.getUserId());
        BalanceHelper.setUserCurrency(context, response.getCurrencyCode());
        setLastLoginMethod(context, loginMethod);
    }

    private static void doRequest(Context context, JanaApiRequest request,
                                  JanaApiResponse.Callback callback,
                                  JanaApiResponse.FailureCallback failureCallback) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            failureCallback.onFailure();
            return;
        }
        client.doRequest(request, callback, failureCallback);
    }
}
