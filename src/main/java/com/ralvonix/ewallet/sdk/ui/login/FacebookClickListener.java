/*
 * Click handler for the visible Facebook button: it disables the button so repeated taps do
 * nothing, reports an OAuth start for Facebook, then forwards the click to the SDK's LoginButton
 * to begin the actual login.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;

class FacebookClickListener implements View.OnClickListener {

	final FacebookLogin facebookLogin;

	FacebookClickListener(FacebookLogin facebookLogin) {
		this.facebookLogin = facebookLogin;
	}

	@Override
	public void onClick(View v) {
		facebookLogin.setButtonEnabled(false);
		Log.d(FacebookLogin.TAG, "LoginStatusNotifier.oAuthStart(): FACEBOOK");
		LoginStatusNotifier.oAuthStart(LoginMethod.FACEBOOK);
		facebookLogin.loginButton.performClick();
	}

}
