/*
 * Turns the Facebook SDK login outcome into LoginStatusNotifier events for the Facebook method.
 * Success reports OAuth success and leaves the button disabled. Cancel and error report their
 * event and re-enable the button, so the user can try again.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

	final FacebookLogin facebookLogin;

	FacebookLoginCallback(FacebookLogin facebookLogin) {
		this.facebookLogin = facebookLogin;
	}
	
	@Override
	public void onSuccess(LoginResult loginResult) {
		handleLoginResult(loginResult);
	}
	public void handleLoginResult(LoginResult loginResult) {
		// The login result itself is not used; only success is signalled.
		LoginStatusNotifier.oAuthSuccess(LoginMethod.FACEBOOK);
	}

	@Override
	public void onCancel() {
		LoginStatusNotifier.oAuthCancel(LoginMethod.FACEBOOK);
		facebookLogin.setButtonEnabled(true);
	}

	@Override
	public void onError(FacebookException exception) {
		// The error is passed on as the exception's toString text.
		LoginStatusNotifier.oAuthError(LoginMethod.FACEBOOK, exception.toString());
		facebookLogin.setButtonEnabled(true);
	}

}
