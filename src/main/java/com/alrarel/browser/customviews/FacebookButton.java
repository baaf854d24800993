/*
 * Couples a plain app Button to a Facebook SDK LoginButton and reports login progress to
 * LoginStatusNotifier. initialize must run before use: initViews creates the CallbackManager and
 * listeners, then updateUI shows or hides the container according to whether WalletSDK has the
 * Facebook method enabled. A tap on the plain button either reports success at once, when a valid
 * token already exists, or reports a start and forwards the click to the SDK button. The host must
 * pass activity results to handleActivityResult so the registered callback can report success,
 * cancel or error.
 */
package com.alrarel.browser.customviews;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import org.chromium.base.ContextUtils;

public class FacebookButton implements OAuthHandler {

    private static final String TAG = FacebookButton.class.getSimpleName();

    CallbackManager callbackManager;
    LoginButton loginButtonActual;
    Button loginButton;

    protected View container;

    /**
     * The SDK button is tied to the fragment so that its login activity result returns to that
     * fragment.
     */
    public FacebookButton(Fragment fragment, View container) {
        this.container = container;
        loginButtonActual = container.findViewById(R.id.facebook_login_button_actual);
        loginButton = container.findViewById(R.id.facebook_login_button);
        loginButtonActual.setFragment(fragment);
    }

    public void initialize() {
        initViews();
        updateUI();
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        // Each call to show, including every updateUI while enabled, records a timestamped
        // show-button event in both counters.
        CounterClient.countAddTimestamp(TrackingStrings.REG_FLOW.value(), LoginMethod.FACEBOOK.value(), TrackingStrings.SHOW_BUTTON.value(), "com.alrarel.browser");
        WalletSDK.Counter.countAddTimestamp(ContextUtils.getApplicationContext(), TrackingStrings.EWALLET.value(), TrackingStrings.REG_FLOW.value(), LoginMethod.FACEBOOK.value(), TrackingStrings.SHOW_BUTTON.value(),"com.alrarel.browser");
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public boolean isActive() {
        return WalletSDK.isLoginMethodEnabled(ContextUtils.getApplicationContext(), LoginMethod.FACEBOOK);
    }

    public void updateUI() {
        // Re-enables the button on every refresh, undoing the disabling done while a login is in
        // progress.
        setButtonEnabled(true);
        if (isActive()){
            show();
        } else {
            hide();
        }
    }

    public void initViews(){
        Log.d(TAG, "initViews...");
        callbackManager = CallbackManager.Factory.create();
        // Returning true consumes the touch, so with a valid token the click listener below never
        // runs and no new login starts.
        loginButton.setOnTouchListener((v, event) -> {
            boolean handled = false;
            if (hasActiveFacebookToken()) {
                setButtonEnabled(false);
                LoginStatusNotifier.oAuthSuccess(LoginMethod.FACEBOOK);
                handled = true;
            }
            return handled;
        });
        loginButton.setOnClickListener(tempView -> {
            // Disabled first so repeated taps cannot start several logins; only onCancel, onError
            // or updateUI enable it again.
            setButtonEnabled(false);
            Log.d(TAG, "LoginStatusNotifier.oAuthStart(): FACEBOOK");
            LoginStatusNotifier.oAuthStart(LoginMethod.FACEBOOK);
            loginButtonActual.performClick();
        });

        //Allow access to basic Facebook profile data plus email
        loginButtonActual.setReadPermissions("public_profile", "email");
        // Results reach this callback only after callbackManager.onActivityResult is called, which
        // happens through onActivityResult below.
        loginButtonActual.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LoginStatusNotifier.oAuthSuccess(LoginMethod.FACEBOOK);
            }

            @Override
            public void onCancel() {
                LoginStatusNotifier.oAuthCancel(LoginMethod.FACEBOOK);

                //Allow user to retry if he cancels
                setButtonEnabled(true);
            }

            @Override
            public void onError(FacebookException e) {
                LoginStatusNotifier.oAuthError(LoginMethod.FACEBOOK, e.toString());

                //Allow user to retry if an error is encountered
                setButtonEnabled(true);
            }
        });

        // Forces the SDK's web login flow rather than other login paths.
        loginButtonActual.setLoginBehavior(LoginBehavior.WEB_ONLY);

        // A token that is still valid at setup is reported as existing rather than as a new
        // success.
        if (hasActiveFacebookToken()) {
            LoginStatusNotifier.oAuthExists(LoginMethod.FACEBOOK);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleActivityResult: isFacebookRequestCode(" + requestCode + ") = " + FacebookSdk.isFacebookRequestCode(requestCode));
        boolean handled = false;
        // Results with other request codes are left unhandled, so the host can route them
        // elsewhere.
        if (FacebookSdk.isFacebookRequestCode(requestCode)){
            onActivityResult(requestCode,resultCode,data);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped if Facebook login has been disabled or initViews has not yet created
        // the callback manager.
        if (isActive() && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setButtonEnabled(boolean state) {
        if (loginButton != null) {
            loginButton.setEnabled(state);
        }
    }

    /**
     * An expired token counts as no token, so the user goes through login again.
     */
    private boolean hasActiveFacebookToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }
}
