package com.ralvonix.ewallet.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.activity.login.EWalletFacebookLoginActivity;
import com.ralvonix.ewallet.sdk.activity.login.EWalletPhoneLoginActivity;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.AppInitHelper;
import com.ralvonix.ewallet.sdk.helper.BalanceHelper;
import com.ralvonix.ewallet.sdk.helper.CreditHistoryHelper;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.LoginHelper;
import com.ralvonix.ewallet.sdk.helper.NicknameHelper;
import com.ralvonix.ewallet.sdk.helper.NotificationIntentHelper;
import com.ralvonix.ewallet.sdk.helper.OperatorCache;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberDao;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.helper.StringIdsHelper;
import com.ralvonix.ewallet.sdk.helper.TopupHelper;
import com.ralvonix.ewallet.sdk.service.FCMMessagingService;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.utility.LanguageUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Static interface to access eWallet SDK functions.
 */
public class WalletSDK {

    private static final String TAG = WalletSDK.class.getSimpleName();

    /**
     * SDK must be initialized before use. Initialize with host app Id and instance Id.
     * @param context
     * @param hostAppId host app id
     * @param instanceId instance id
     */
    synchronized public static void initialize(Context context,
                                              String hostAppId,
                                              String instanceId) {
        // Both overloads lock on the WalletSDK class, and this one re-enters that lock through the
        // full overload. The null version is not stored, and the empty country code is skipped as
        // blank.
        initialize(context, hostAppId, null, instanceId, "", null);
    }

    /**
     * Same as {@link #initialize(Context, String, String)} but with optional arguments
     * @param context
     * @param hostAppId host app id
     * @param hostAppVersion host app version, may be null
     * @param instanceId instance id
     * @param countryCode country code to identify user country, ignored if blank
     * @param client Optional OkHttpClient instance
     */
    synchronized public static void initialize(Context context,
                                              String hostAppId,
                                              Integer hostAppVersion,
                                              String instanceId,
                                              String countryCode,
                                              OkHttpClient client) {
        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.HOST_INSTANCE_ID", instanceId);
        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.HOST_APP_ID", hostAppId);
        // The version is written only when given, so a null keeps any value stored by an earlier
        // initialize call.
        if (hostAppVersion != null) {
            PrefsUtil.putInt(context, "com.ralvonix.ewallet.sdk.HOST_APP_VERSION", hostAppVersion);
        }

        ApiClientProvider.init(context, client);

        // initialize app initialization process
        AppInitHelper.init(context);

        // count initialization
        Counter.count(context, UiEvent.EWALLET.key(), UiEvent.INITIALIZE.key(), hostAppId,
                String.valueOf(289));

        // periodically count device information
        Counter.periodicallyCountDeviceInfo(context);

        // flush previous session counters
        flushCounters(context);

        // create instance of Firebase App
        FcmTokenHelper.initFirebaseApp(context);

        // if country code supplied, use it
        if (!Strings.isBlank(countryCode)) {
            // A null or blank country code leaves the current country setting untouched.
            LocaleHelper.setCountry(context, countryCode);
        }
    }

    static public boolean isLoggedIn(Context context) {
        return SessionHelper.hasSessionToken(context);
    }

    /**
     * @return user_id of current session
     */
    static public String getUserId(Context context) {
        return SessionHelper.getUserId(context);
    }

    static public String getSessionToken(Context context) {
        return SessionHelper.getSessionToken(context);
    }

    /**
     * Get last phone number used to initiate a login.
     *
     * @return Returns most recent phone number used for a login or registration.
     */
    static public String getLastLoginPhoneNumber(Context context) {
        return PhoneNumberDao.getLastLoginPhoneNumber(context);
    }

    static public void startRegistrationFlow(Context context) {
        startRegistrationFlow(context, LoginMethod.getDefault(), null);
    }

    static public void startRegistrationFlow(Context context, String credential) {
        startRegistrationFlow(context, LoginMethod.getDefault(), credential);
    }

    /**
     * Start an Activity for registration/login with a specified {@link LoginMethod}.
     *
     * @param context
     * @param loginMethod
     */
    static public void startRegistrationFlow(Context context, LoginMethod loginMethod) {
        startRegistrationFlow(context, loginMethod, null);
    }

    /**
     * Start an Activity for registration/login with a specified {@link LoginMethod}.
     *
     * @param context
     * @param loginMethod
     * @param credential credential for the LoginMethod (e.g. email address or phone number)
     */
    static public void startRegistrationFlow(Context context,
                                             LoginMethod loginMethod,
                                             String credential) {
        // EMAIL and GOOGLE map to no activity class, so only FACEBOOK and PHONE have an activity
        // to start here. A null loginMethod throws NullPointerException in the switch.
        Class actClass = getActivityClassForLoginMethod(loginMethod);
        Intent intent = new Intent(context, actClass);
        // The context may be an application or service context, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String extraKey = getCredentialKeyForLoginMethod(loginMethod);

        // add extra credential to intent if provided
        if (!Strings.isBlank(extraKey) && !Strings.isBlank(credential)) {
            intent.putExtra(extraKey, credential);
        }

        Log.d(TAG, "Starting registration activity: " + actClass.getCanonicalName());

        // Observers get onLoginStart before the activity is launched, so they are notified even if
        // startActivity then throws.
        LoginStatusNotifier.loginStart(loginMethod);

        context.startActivity(intent);
    }

    /**
     * Count the start of a registration flow initiated by user interaction with the host app.
     *
     * See {@link Counter} for more information.
     *
     * @param context
     * @param loginMethod
     */
    static public void countRegistrationStart(Context context, LoginMethod loginMethod) {
        // The label is lower-cased with Locale.US, the same as LoginMethod.value(), so PHONE gives
        // "phone" whatever the device locale is.
        Counter.countAddTimestamp(context, UiEvent.EWALLET.key(), UiEvent.START_REG_FLOW.key(),
                loginMethod.name().toLowerCase(Locale.US), null, SessionHelper.getHostAppId(context));
    }

    /**
     * Get stored wallet balance in the user's default currency.
     *
     * @param context
     * @return Balance instance with current balance.
     */
    static public Balance getBalance(Context context) {
        return getBalance(context, null);
    }

    /**
     * Get stored wallet balance.
     *
     * @param context
     * @param requestedCurrency  Alpha ISO-4217 currency code to request.  If null, the default
     *                           currency will be returned.
     * @return Balance instance with current balance.
     */
    static public Balance getBalance(Context context, String requestedCurrency) {
        // if currency is null, use the user's currency

        String currency = requestedCurrency;
        // Only null selects the user's currency. An empty string is passed on as the currency
        // code.
        if (currency == null) {
            currency = BalanceHelper.getUserCurrency(context);
        }

        // attempt to get current balance
        AccountsDao userAccount = AccountsDao.getInstance(context);
        return userAccount.getBalance(currency);
    }

    /**
     * Force a refresh of the current balance.
     *
     * @param context
     */
    static public void forceBalanceRefresh(Context context) {
        BalanceHelper.updateBalance(context);
    }

    /**
     * Enables or disables country selection in the Activities.
     * @param context
     * @param enabled
     */
    static public void enableCountrySelection(Context context, boolean enabled) {
        LocaleHelper.setCountrySelectionEnabled(context, enabled);
    }

    /**
     * Checks whether or not country selection is enabled.
     * @param context
     * @return true if country selection is enabled, false otherwise
     */
    static public boolean countrySelectionEnabled(Context context) {
        return LocaleHelper.isCountrySelectionEnabled(context);
    }

    /**
     * @return wallet language
     */
    static public String getWalletLanguage() {
        return LocaleHelper.getDefaultLanguage();
    }

    /**
     * Gets user iso-3166 country code.
     *
     * @param context
     * @return Country code
     */
    static public String getUserCountry(Context context) {
        return LocaleHelper.getCountry(context);
    }

    /**
     * Sets user iso-3166 country code.
     *
     * @param context
     * @param country
     */
    static public void setUserCountry(Context context, String country) {
        LocaleHelper.setCountry(context, country);
    }

    /**
     * Reset the current session.
     *
     * @param context
     */
    static public void destroyEWalletSession(Context context) {
        SessionHelper.clearSession(context);
    }

    /**
     * To be called from the host app FCM callback.
     *
     * For example, {@link com.google.firebase.messaging.FirebaseMessagingService} would have a
     * method like this:
     *
     * <pre>
     * {@code @Override
     * public void onMessageReceived(RemoteMessage remoteMessage) {
     *     WalletSDK.handleFcm(this, remoteMessage);
     * }
     * }
     * </pre>
     *
     * @param context
     * @param message
     */
    static public void handleFcm(Context context, RemoteMessage message) {
        FCMMessagingService.handleMessage(context, message);
    }

    /**
     * Enable or disable a {@link LoginMethod} for registration.
     *
     * @param context
     * @param loginMethod
     * @param enabled
     */
    static public void enableLoginMethod(Context context, LoginMethod loginMethod, boolean enabled) {
        LoginHelper.setLoginMethodEnabled(context, loginMethod, enabled);
    }

    static public boolean isLoginMethodEnabled(Context context, LoginMethod loginMethod) {
        return LoginHelper.isLoginMethodEnabled(context, loginMethod);
    }

    static public LoginMethod getLastLoginMethod(Context context) {
        // Returns null when nothing is stored or when the stored text is not an exact constant
        // name.
        String loginMethod = PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_METHOD");

        return LoginMethod.fromString(loginMethod);
    }

    static public Class getActivityClassForLoginMethod(LoginMethod loginMethod) {
        Class actClass = null;

        // Switching on a null enum throws NullPointerException.
        switch (loginMethod) {
            case EMAIL:
            case GOOGLE:
                actClass = null; // no activity for these methods
                break;
            case FACEBOOK:
                actClass = EWalletFacebookLoginActivity.class;
                break;
            case PHONE:
                actClass = EWalletPhoneLoginActivity.class;
                break;
        }

        return actClass;
    }

    /**
     * This is the extra key that startRegistrationFlow puts the credential under. Null means the
     * method takes no credential.
     */
    static public String getCredentialKeyForLoginMethod(LoginMethod loginMethod) {
        String actStr = null;

        switch (loginMethod) {
            case EMAIL:
                actStr = "email";
                break;
            case GOOGLE:
            case FACEBOOK:
                actStr = null; // no credential key for these methods
                break;
            case PHONE:
                actStr = "phone_number";
                break;
        }

        return actStr;
    }

    static public boolean supportsMultipleLoginMethods(Context context) {
        int methods = 0;

        // The loop stops at the second enabled method, so later methods are neither checked nor
        // logged. Zero or one enabled method gives false.
        for (LoginMethod lm : LoginMethod.values()) {
            boolean methodEnabled = isLoginMethodEnabled(context, lm);

            Log.d(TAG, "Checking " + lm.name() + " enabled: " + methodEnabled);

            if (methodEnabled) {
                methods += 1;
            }

            if (methods > 1) {
                return true;
            }
        }

        return false;
    }

    static public String getHostApp(Context context) {
        return SessionHelper.getHostAppId(context);
    }

    static public Integer getHostAppVersion(Context context) {
        return SessionHelper.getHostAppVersion(context);
    }

    static public int getSDKVersion(Context context) {
        // This value is hard-coded, and the same 289 is sent as the counter value in initialize,
        // so change both together. The context is not used.
        return 289;
    }

    /**
     * Set eWallet string id's for account setup completion messages.
     * @param authenticatedMessageId
     * @param unauthenticatedMessageId
     */
    static public void setAccountCompleteStringIds(Context context,
                                                   int authenticatedMessageId,
                                                   int unauthenticatedMessageId) {
        StringIdsHelper.setAccountComplete(context, authenticatedMessageId, unauthenticatedMessageId);
    }

    /**
     * Set eWallet string id's for branding (logo).
     * @param titleId
     * @param subtitleId
     * @param supportUrlId
     */
    static public void setBrandingStringIds(Context context,
                                            int titleId,
                                            int subtitleId,
                                            int supportUrlId) {
        StringIdsHelper.setBranding(context, titleId, subtitleId, supportUrlId);
    }

    /**
     * Get a current count of previously registered phone numbers.
     * @param context
     * @return
     */
    static public long getEnabledPhoneCount(Context context) {
        return PhoneNumberDao.getEnabledPhoneCount(context);
    }

    /**
     * Syncronize enabled phone number count with the database.
     */
    static public void refreshEnabledPhoneCount(Context context) {
        PhoneNumberDao.setEnabledPhoneCountFromDatabase(context);
    }

    /**
     * @return true if a prior login is found or available
     */
    static public boolean hasActivePhone(Context context) {
        // get our phone count
        long phoneCount = getEnabledPhoneCount(context);

        // if we find more than 0 or a valid last phone, return true
        return (phoneCount > 0 || !Strings.isBlank(getLastLoginPhoneNumber(context)));
    }

    /**
     * Convenience method to flush local counters.
     * @param context
     */
    static public void flushCounters(Context context) {
        Counter.flushCountersAsync(context);
    }

    static public Map<String, String> getSupportedLanguagesForCounty(Context context, String country) {
        return LanguageUtil.getLanguages(context, country);
    }

    static public void addPhoneNumberAsync(Context context, String phoneNumber) {
        PhoneNumber phone = new PhoneNumber(phoneNumber);

        AccountsDao accountsDao = AccountsDao.getInstance(context);

        accountsDao.insertPhoneNumberAsync(phone);
    }

    @Keep
    static public class Logins extends LoginHelper {
    }

    @Keep
    static public class Nicknames extends NicknameHelper {
    }

    @Keep
    static public class Notifications extends NotificationIntentHelper {
    }

    @Keep
    static public class PhoneNumbers extends PhoneNumberDao {
    }

    @Keep
    static public class Balances extends BalanceHelper {
    }

    @Keep
    static public class Operators extends OperatorCache {
    }

    /**
     * The Strings.isBlank calls in this class resolve to FormatUtil.isBlank through this subclass.
     */
    @Keep
    static public class Strings extends FormatUtil {
    }

    /**
     * Inside WalletSDK the simple name Counter means this nested class, so initialize and
     * flushCounters reach the helper's static methods through it.
     */
    @Keep
    static public class Counter extends com.ralvonix.ewallet.sdk.helper.Counter {
    }

    @Keep
    static public class TopupApi extends TopupHelper {
    }

    @Keep
    static public class CreditHistory extends CreditHistoryHelper {
    }
}
