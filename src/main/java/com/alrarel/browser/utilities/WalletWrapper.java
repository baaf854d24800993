/*
 * Wraps a wallet SDK behind a lazily created, replaceable singleton, supplying the application
 * context from ContextUtils to each static SDK call so callers need no Context of their own.
 * initialize sets the SDK's environment, shared HTTP client, branding strings and notification
 * target; the remaining getters and setters pass straight through to SDK state. startWallet and
 * showAddNumberDialog pair a UI launch with a counter tracking call. lastReceivedTopup and the
 * tracking half of showAddNumberDialog run their work through ThreadManager on a background
 * thread, the former handing its Continuation along for the Long result.
 */
package com.alrarel.browser.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.constant.WalletTarget;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.MyAccountActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.myaccount.AddNumberAfterCreditDialog;
import com.alrarel.browser.dialogs.myaccount.AddNumberDialog;
import com.alrarel.browser.managers.ThreadManager;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class WalletWrapper {
    private static final String TAG = WalletWrapper.class.getSimpleName();
    /**
     * Volatile is what makes the double-checked locking in getInstance work: other threads see
     * either null or a fully constructed instance.
     */
    private static volatile WalletWrapper walletWrapperInstance;

    /**
     * Replaces the singleton without taking the lock; later getInstance calls return this object,
     * and passing null makes the next getInstance build a fresh one.
     */
    public static void setInstance(WalletWrapper walletWrapper) {
        walletWrapperInstance = walletWrapper;
    }

    public static WalletWrapper getInstance() {
        if (walletWrapperInstance == null) {
            synchronized (WalletWrapper.class) {
                // Two threads can both pass the outer check; re-checking under the lock ensures
                // only the first to enter constructs the instance.
                if (walletWrapperInstance == null) {
                    walletWrapperInstance = new WalletWrapper();
                }
            }
        }

        return walletWrapperInstance;
    }

    public boolean isLoggedIn() {
        // Temporarily allow disk access while the wallet SDK reads its login state.
        StrictMode.ThreadPolicy threadPolicy = AlraRelStrictMode.enableDiskRW();
        try {
            return WalletSDK.isLoggedIn(ContextUtils.getApplicationContext());
        } finally {
            // Restored in finally so the relaxed disk policy is put back even if the SDK call
            // throws, instead of staying on for the rest of this thread.
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public String getUserId() {
        return WalletSDK.getUserId(ContextUtils.getApplicationContext());
    }

    public String getSessionToken() {
        return WalletSDK.getSessionToken(ContextUtils.getApplicationContext());
    }

    public String getLastLoginPhoneNumber() {
        return WalletSDK.getLastLoginPhoneNumber(ContextUtils.getApplicationContext());
    }

    public LoginMethod getLastLoginMethod() {
        return WalletSDK.getLastLoginMethod(ContextUtils.getApplicationContext());
    }

    public void startWallet(WalletTarget walletTarget) {
        Context context = ContextUtils.getApplicationContext();
        Intent intent = new Intent(context, MyAccountActivity.class);
        // Maps the SDK target to the activity's target by enum constant name; valueOf throws
        // IllegalArgumentException if MyAccountTarget has no constant with the same name.
        intent.putExtra("target", MyAccountActivity.MyAccountTarget.valueOf(walletTarget.name()));
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        //make counter call
        CounterClient.countExact(
                TrackingStrings.EWALLET.value(),
                TrackingStrings.START_MAIN_WALLET.value(),
                null,
                null,
                "com.alrarel.browser"
        );
    }

    public Balance getBalance() {
        Context context = ContextUtils.getApplicationContext();
        return WalletSDK.getBalance(context);
    }

    public void initialize(String env, Integer envVersion, String appToken, String googleApiKey) {
        Context context = ContextUtils.getApplicationContext();
        // Hands the SDK the app's shared HTTP client along with the environment, version and keys.
        WalletSDK.initialize(context, env, envVersion, appToken, googleApiKey, HttpUtil.getSharedClient());
        WalletSDK.setBrandingStringIds(
                context,
                R.string.add_your_number_body,
                R.string.recharge_locked_body,
                R.string.unlock_recharge_cta
        );
        WalletSDK.refreshEnabledPhoneCount(context);
        WalletSDK.Notifications.setNotificationIntentClass(context, MyAccountActivity.class);
    }

    public void setUserCountry(String countryCode) {
        WalletSDK.setUserCountry(ContextUtils.getApplicationContext(), countryCode);
    }

    public String getUserCountry() {
        return WalletSDK.getUserCountry(ContextUtils.getApplicationContext());
    }

    public String getUserLanguage() {
        return WalletSDK.getWalletLanguage();
    }

    public void enableLoginMethod(LoginMethod method, boolean enabled) {
        WalletSDK.enableLoginMethod(ContextUtils.getApplicationContext(), method, enabled);
    }

    public void handleFcm(RemoteMessage remoteMessage) {
        WalletSDK.handleFcm(ContextUtils.getApplicationContext(), remoteMessage);
    }

    public void lastReceivedTopup(Continuation<Long> continuation) {
        // The database read runs off the calling thread; the Continuation is passed to
        // ThreadManager together with the task that yields the timestamp.
        ThreadManager.runOnBgThread(new TypedRunnable<Long>() {
            @Override
            public Long run() {
                return TopupDatabase.getInstance().getLastTopupTimestamp();
            }
        }, continuation);
    }

    public boolean hasActivePhone(Context context) {
        boolean active = WalletSDK.hasActivePhone(context);
        Log.d(TAG, "hasActivePhone(): active = " + active);
        return active;
    }

    public void showAddNumberDialog(Activity context, String amountStr, FragmentManager fragmentManager) {
        // Call count endpoint
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                LoginMethod lastLoginMethod = WalletSDK.getLastLoginMethod(context);
                // A missing last login method is reported as the UNKNOWN tracking value.
                String loginMethodString = lastLoginMethod == null ? TrackingStrings.UNKNOWN.value() : lastLoginMethod.value();

                // A blank amount means the plain add-number flow: amountStr "" counts
                // SHOW_ADD_NUMBER, while "10" counts SHOW_ADD_NUMBER_AFTER_CREDIT.
                TrackingStrings actionString =
                        StringUtils.isBlank(amountStr) ? TrackingStrings.SHOW_ADD_NUMBER
                                : TrackingStrings.SHOW_ADD_NUMBER_AFTER_CREDIT;

                // Sent on the background thread, so the dialog below is shown without waiting for
                // it; nullToEmpty turns a null phone number or amount into an empty string.
                CounterClient.count(
                        TrackingStrings.EWALLET.value(),
                        actionString.value(),
                        String.valueOf(WalletSDK.getEnabledPhoneCount(context)),
                        loginMethodString,
                        StringUtils.nullToEmpty(WalletSDK.getLastLoginPhoneNumber(context)),
                        StringUtils.nullToEmpty(amountStr)
                );
            }
        });

        // Show dialog
        if (StringUtils.isBlank(amountStr)) {
            // Uses the same isBlank test as the tracking task, so the counted action always
            // matches the dialog that is shown.
            DialogManager.showDialog(context, AddNumberDialog.getInstance(context));
        } else {
            DialogManager.showDialog(context, AddNumberAfterCreditDialog.getInstance(context, amountStr));
        }
    }
}
