/*
 * Common base for multi-step registration and login activities. By default it supplies no
 * fragments and the registration flow key. It sends every step event, advertising-id event and
 * known-device block both to CounterClient and to the WalletSDK counter, tagged with the host app
 * id and the login method. On completion it records the last login method, notifies
 * LoginStatusNotifier and finishes the activity. Its error helpers run on the UI thread and fall
 * back to the generic client error when given a negative id. Subclasses supply the login method
 * and handle the confirmation response.
 */
package com.alrarel.browser.activities.login;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.fragment.login.BaseLoginActivityFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.chromium.base.ContextUtils;

/**
 * This abstract class handles common methods for activities that
 * involve user input and communication with the server.
 * This class will be used for registering a new user
 * and for logging in from different devices.
 */
public abstract class BaseLoginActivity extends MultiStepActivity
        implements LocaleHelper.LocaleChangeListener, DeviceUtil.AdvertisingIdCallback, BaseLoginActivityFragment.BaseLoginActivityFragmentContainer {

    @Override
    protected void initFragments() {
        // do nothing
    }

    @Override
    protected List<BaseLoginActivityFragment> getFragments() {
        return new ArrayList<>();
    }

    @Override
    protected TrackingStrings getFlowKey() {
        return TrackingStrings.REG_FLOW;
    }

    @Override
    protected void countStepAction(int step, TrackingStrings category, TrackingStrings action) {
        // Records the same category, step key and action twice: once through CounterClient and
        // once through the SDK counter with the EWALLET category.
        CounterClient.countExactAddTimestamp(category.value(), counterKeyForStep(step).value(), action.value(),
                getHostAppId(), getLoginMethod().value());
        WalletSDK.Counter.countAddTimestamp(ContextUtils.getApplicationContext(), TrackingStrings.EWALLET.value(),
                category.value(), counterKeyForStep(step).value(), action.value(), getHostAppId(), getLoginMethod().value());
    }

    public void countAdvertisingIdCallback() {
        CounterClient.countExact(TrackingStrings.GAID.value(), TrackingStrings.CALLBACK.value(), getLoginMethod().value(), getHostAppId());
        WalletSDK.Counter.countAddTimestamp(ContextUtils.getApplicationContext(), TrackingStrings.EWALLET.value(),
                TrackingStrings.GAID.value(), TrackingStrings.CALLBACK.value(), getLoginMethod().value(), getHostAppId());
    }

    public void countAdvertisingIdRequest() {
        CounterClient.countExact(TrackingStrings.GAID.value(), TrackingStrings.REQUEST.value(), getLoginMethod().value(), getHostAppId());
        WalletSDK.Counter.countAddTimestamp(ContextUtils.getApplicationContext(), TrackingStrings.EWALLET.value(),
                TrackingStrings.GAID.value(), TrackingStrings.REQUEST.value(), getLoginMethod().value(), getHostAppId());
    }

    public void countKnownDeviceBlock() {
        // Lowercasing with Locale.US keeps the enum name's letters stable whatever the device
        // locale is, for example under Turkish case rules.
        CounterClient.countExactAddTimestamp(getFlowKey().value(), TrackingStrings.KNOWN_DEVICE_BLOCK.value(), getLoginMethod().name().toLowerCase(Locale.US), getHostAppId());
        WalletSDK.Counter.countAddTimestamp(ContextUtils.getApplicationContext(), TrackingStrings.EWALLET.value(), getFlowKey().value(), TrackingStrings.KNOWN_DEVICE_BLOCK.value(), getLoginMethod().name().toLowerCase(Locale.US), getHostAppId());
    }

    protected abstract LoginMethod getLoginMethod();
    protected abstract void onConfirmationResponse(JanaApiResponse confirmationResult);

    /**
     * Signals that the current registration or login flow is complete.
     */
    protected void loginComplete(boolean isNew) {
        // Stores the last login method before notifying listeners, so anything that reacts to the
        // notification can already read it.
        Log.d(getTag(), "loginComplete");
        WalletSDK.Logins.setLastLoginMethod(this, getLoginMethod());
        LoginStatusNotifier.loginComplete(getLoginMethod(), isNew);
        finish();
    }

    protected void registrationComplete() {
        Log.d(getTag(), "registrationComplete");
        WalletSDK.Logins.setLastLoginMethod(this, getLoginMethod());
        LoginStatusNotifier.registrationComplete(getLoginMethod());
        finish();
    }

    /**
     * Constant package name used to tag every counter event; subclasses may override it.
     */
    protected String getHostAppId() {
        return "com.alrarel.browser";
    }

    @Override
    public void onChangeLocaleComplete() {
        // Refreshes the visible fragment's text and then the next-button label for the current
        // page after a locale change.
        getCurrentFragment().updateStrings();
        updateNextButton(viewPager.getCurrentItem());
    }

    protected void onLoginError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoginError();
            }
        });
    }

    protected void onLoginFailed() {
        // A value of -1 selects the generic client error in showLoginError.
        onLoginFailed(-1);
    }
    protected void onLoginFailed(final int errorMsgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProcessingViewVisible(false);
                showLoginError(errorMsgId);

                // The failure is reported to LoginStatusNotifier only when the subclass returns a
                // non-null login method; the error is shown either way.
                LoginMethod loginMethod = getLoginMethod();
                if (loginMethod != null) {
                    LoginStatusNotifier.loginFailed(loginMethod);
                }
            }
        });
    }

    protected void showLoginError() {
        showLoginError(-1);
    }

    protected void showLoginError(final int errorMsgId) {
        // Any negative id, such as -1, maps to api_client_error; zero and positive ids are passed
        // through unchanged.
        showError(errorMsgId < 0 ? R.string.api_client_error : errorMsgId);
        setProcessingViewVisible(false);
    }

}
