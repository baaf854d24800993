package com.ralvonix.ewallet.sdk.ui.login;

import android.view.MotionEvent;
import android.view.View;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;

/**
 * One instance of this listener is attached to facebookButton by FacebookLogin.initViews.
 */
class FacebookTouchListener implements View.OnTouchListener {
	/*
    The access token is checked on touch, before the click event happens. If a valid token
    already exists, the touch is consumed and OAuth success is reported directly; otherwise the
    click goes through and starts the Facebook login.
    */
	final FacebookLogin facebookLogin;

	FacebookTouchListener(FacebookLogin facebookLogin) {
		this.facebookLogin = facebookLogin;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// onTouch sees every motion event. Disabling on the first one stops later events of the
		// gesture from reporting success again.
		if (facebookLogin.isTokenValid()) {
			facebookLogin.setButtonEnabled(false);
			LoginStatusNotifier.oAuthSuccess(LoginMethod.FACEBOOK);
			// consume touch
			return true;
		} else {
			// handle click
			return false;
		}
	}

}
