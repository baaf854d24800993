/*
 * Facebook login block built from two buttons: a visible Button whose touch and click listeners
 * decide what happens, and the Facebook SDK LoginButton that performs the login. A touch with a
 * valid current access token reports OAuth success at once. Otherwise the click reports OAuth
 * start and clicks the LoginButton, whose result returns through handleActivityResult to the
 * CallbackManager and then to FacebookLoginCallback. The block is shown only when the Facebook
 * login method is enabled.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.widget.LoginButton;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

public class FacebookLogin extends BaseLogin implements ActivityResultHandler {
	static final String TAG = FacebookLogin.class.getSimpleName();

	CallbackManager callbackManager;
	LoginButton loginButton;
	Button facebookButton;

	public FacebookLogin(Activity activity) {
		super(activity,R.id.facebook_button_ui);
		// Runs after the base constructor, so rootView is already set; both buttons must be inside
		// that view.
		findViews();
	}

	public FacebookLogin(Fragment fragment) {
		this(fragment.getActivity());
		// Lets the LoginButton start its login from the fragment, so the result is delivered to
		// that fragment.
		loginButton.setFragment(fragment);
	}

	private void findViews() {
		loginButton = (LoginButton) rootView.findViewById(R.id.facebook_login_button_actual);
		facebookButton = (Button) rootView.findViewById(R.id.facebook_login_button);
	}

	@Override
	public void show() {
		// Each show records a timestamped show-button event before the view becomes visible.
		Counter.countAddTimestamp(
				getContext(),
				UiEvent.EWALLET.key(),
				UiEvent.REG_FLOW.key(),
				LoginMethod.FACEBOOK.value(),
				UiEvent.SHOW_BUTTON.key(),
				SessionHelper.getHostAppId(getContext())
		);
		super.show();
	}

	@Override
	public boolean isActive() {
		return WalletSDK.isLoginMethodEnabled(getContext(), LoginMethod.FACEBOOK);
	}

	@Override
	public void updateUI() {
		// Re-enables the Facebook button on every refresh, undoing the disable left by a click or
		// by the token shortcut.
		setButtonEnabled(true);
		super.updateUI();
	}
	@Override
	public void initViews() {
		Log.d(TAG, "initViews...");
		// The CallbackManager exists only from this point on; results that arrive before initViews
		// are dropped by onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		facebookButton.setOnTouchListener(new FacebookTouchListener(this));
		facebookButton.setOnClickListener(new FacebookClickListener(this));
		loginButton.setReadPermissions("public_profile", "email");
		loginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));
		loginButton.setLoginBehavior(LoginBehavior.WEB_ONLY);
		// An unexpired token found at setup is reported as oAuthExists, and a later touch will
		// then report success without a new login.
		if (isTokenValid()) {
			LoginStatusNotifier.oAuthExists(LoginMethod.FACEBOOK);
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "handleActivityResult: isFacebookRequestCode(" + requestCode + ") = " + FacebookSdk.isFacebookRequestCode(requestCode));

		if (!FacebookSdk.isFacebookRequestCode(requestCode)) {
			// Non-Facebook request codes return false, so a caller iterating several handlers can
			// offer the result to the next one.
			return false;
		}

		onActivityResult(requestCode, resultCode, data);

		// Returns true for any Facebook request code, even when onActivityResult ignores the
		// result because the block is inactive or not yet initialised.
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isActive() && callbackManager != null) {
			Log.d(TAG, "handleActivityResult: onActivityResult resultCode = " + resultCode);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void setButtonEnabled(boolean enabled) {
		if (facebookButton != null) {
			facebookButton.setEnabled(enabled);
		}
	}

	final boolean isTokenValid() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired();
	}

}
