/*
 * Keeps the user's registration state in shared preferences, as a Status name and a returning-user
 * flag. It also drives the steps that change that state: finishing the e-wallet flow, completing
 * registration, and, on app open, checking a stored registration with the server. Being logged in
 * requires both a wallet login and a stored status of REGISTERED. Registration-flow counters are
 * recorded twice: once through CounterClient, and once through the wallet SDK counter with an
 * extra EWALLET prefix.
 */
package com.alrarel.browser.helpers;

import android.app.Activity;
import android.content.Intent;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AlraRelBrowserInitializer;
import com.alrarel.browser.activities.WaitlistPositionActivity;
import com.alrarel.browser.api.registration.VerifyRegistrationRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.Set;

import org.chromium.base.CollectionUtil;
import org.chromium.base.ContextUtils;

public class RegistrationHelper {
  private static Set<String> REG_KEYS = CollectionUtil.newHashSet("reg_status");

  /**
   * Stored by name through toString, so renaming a constant makes previously stored values read
   * back as UNREGISTERED.
   */
  public enum Status {
    CANCELLED,
    UNREGISTERED,
    IN_EWALLET,
    WALLET_REGISTERED,
    BROWSER_REGISTERED,
    REGISTERED,
    ELIGIBLE_TO_REGISTER,
    IN_WAITLIST
  }

  public static boolean isLoggedIn() {
    return WalletWrapper.getInstance().isLoggedIn() && isRegistered();
  }

  public static Status getCurrentStatus() {
    return statusFromString(getRegistrationStatus());
  }

  public static String getRegistrationStatus() {
    // Returns an empty string when nothing is stored, and statusFromString turns that into
    // UNREGISTERED.
    return SharedPrefs.getString("reg_status", "");
  }

  public static void setRegistrationStatus(Status status) {
    SharedPrefs.putString("reg_status", status.toString());
  }

  public static void setIsReturningUser(boolean isReturningUser) {
    SharedPrefs.putBoolean("returning_user", isReturningUser);
  }

  public static boolean isReturningUser() {
    return SharedPrefs.getBoolean("returning_user");
  }

  private static Status statusFromString(String name) {
    Status status = Status.UNREGISTERED;
    try {
      // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
      // null; both are caught. For example, "" gives UNREGISTERED.
      status = Status.valueOf(name);
    } catch (RuntimeException e) {
      status = Status.UNREGISTERED;
    }
    return status;
  }

  /**
   * Opens the screen that shows the user's place on the waitlist.
   */
  public static void showWaitlistActivity(Activity activity) {
    activity.startActivity(new Intent(activity, WaitlistPositionActivity.class));
  }

  public static boolean isRegistered() {
    return Status.REGISTERED.equals(getCurrentStatus());
  }

  public static boolean isWalletLoggedIn() {
    return WalletWrapper.getInstance().isLoggedIn();
  }

  public static boolean isWalletRegistered() {
    return Status.WALLET_REGISTERED.equals(getCurrentStatus());
  }

  public static boolean isEligibleToRegister() {
    return Status.ELIGIBLE_TO_REGISTER.equals(getCurrentStatus());
  }

  /**
   * Clears the stored preferences
   */
  public static void deleteSession() {
    PreferencesManager.clearPreferences();
  }

  public static void checkRegistrationValid(final AlraRelBrowserActivity activity) {
    Intent intent = activity.getIntent();
    // The check is skipped when the launching intent has a from_registration or from_tutorial
    // extra. It runs when there is no intent or neither extra is present.
    if (intent == null ||  ((!intent.hasExtra("from_registration")) && (!intent.hasExtra("from_tutorial")))) {
      if(isLoggedIn()) {
        VerifyRegistrationRequest request = new VerifyRegistrationRequest(WalletWrapper.getInstance().getUserId());
        ApiClient.doUnauthenticatedRequest(request, new JanaApiResponse.Callback() {
          @Override
          public void onResponse(JanaApiResponse result) {
            // A null result is ignored, so the session stays as it is.
            if(result == null) return;

            // Assumes the client hands back the request's own response type; any other type fails
            // the cast.
            VerifyRegistrationRequest.VerifyRegistrationResponse response = (VerifyRegistrationRequest.VerifyRegistrationResponse) result;
            boolean isSuccessful = response.isSuccessful();
            boolean isRegistrationValid = response.isRegistrationValid();
            // The session is cleared only when the request succeeded and the server reports the
            // registration as invalid. A failed request leaves the session in place.
            if(isSuccessful && !isRegistrationValid) {
              CounterClient.count(TrackingStrings.APP_OPEN, TrackingStrings.REGISTRATION_CHECK, TrackingStrings.INVALID_REGISTRATION);
              // Remove app data as reg status is invalid
              deleteSession();
            }
          }
        });

      }
    }
  }

  public static void completeEWalletRegFlow(LoginMethod method, boolean wasWalletRegistered, boolean isReturningUser) {
    // Overwrites any earlier status: WALLET_REGISTERED when the wallet was registered, otherwise
    // UNREGISTERED.
    setRegistrationStatus(wasWalletRegistered ? Status.WALLET_REGISTERED : Status.UNREGISTERED);
    setIsReturningUser(isReturningUser);
    // Returning users are counted as a login, and new users as a registration.
    if (isReturningUser) {
      FabricHelper.logLogin(method, wasWalletRegistered);
      countRegistrationFlow(TrackingStrings.EWALLET_LOGIN_COMPLETE.value(), method.value());
    } else {
      FabricHelper.logRegistration(method, wasWalletRegistered);
      countRegistrationFlow(TrackingStrings.EWALLET_REGISTRATION_COMPLETE.value(), method.value());
    }
  }

  public static void completeRegistration() {
    // The flag chooses between LOGIN_COMPLETE and REGISTRATION_COMPLETE for the counter below.
    boolean isReturningUser = isReturningUser();
    // Stored first, so the status is already REGISTERED while the follow-up calls run.
    setRegistrationStatus(Status.REGISTERED);
    GcmHelper.setupGcmToken();
    FabricHelper.registrationComplete(isReturningUser);
    ApiClient.trackDeviceData();
    ApiClient.trackNetworkData();
    ApiClient.trackAppVersion();
    AlraRelBrowserInitializer.initializePostRegistration();
    ThirdPartyAttributionHelper.trackRegistrationComplete();

    LoginMethod loginMethod = WalletWrapper.getInstance().getLastLoginMethod();
    // A missing last login method is counted as UNKNOWN.
    countRegistrationFlow(((isReturningUser) ? TrackingStrings.LOGIN_COMPLETE  : TrackingStrings.REGISTRATION_COMPLETE).value(), loginMethod == null ? TrackingStrings.UNKNOWN.value() : loginMethod.value());

    LocaleHelper.updateLocale();
  }

  /**
   * For the inputs ("a", "b"), CounterClient gets [REGISTRATION_FLOW, a, b] and the wallet SDK
   * gets [EWALLET, REGISTRATION_FLOW, a, b].
   */
  public static void countRegistrationFlow(String... strings) {
    int registrationArrayLen = strings.length + 1;
    String[] registrationCountArray = new String[registrationArrayLen];
    registrationCountArray[0] = TrackingStrings.REGISTRATION_FLOW.value();

    for (int i = 0; i < strings.length; ++i) {
      registrationCountArray[i + 1] = strings[i];
    }
    
    CounterClient.countAddTimestamp(registrationCountArray);

    String[] eWalletCount = new String[registrationCountArray.length + 1];
    eWalletCount[0] = TrackingStrings.EWALLET.value();

    System.arraycopy(registrationCountArray, 0, eWalletCount, 1, registrationCountArray.length);
    WalletSDK.Counter.countAddTimestamp(ContextUtils.getApplicationContext(), eWalletCount);
  }

  public static void countRegistrationFlow(TrackingStrings... strings) {
    // Converts the enum values to strings through CounterClient and then uses the String overload.
    countRegistrationFlow(CounterClient.counterValuesToStrings(strings));
  }
}
