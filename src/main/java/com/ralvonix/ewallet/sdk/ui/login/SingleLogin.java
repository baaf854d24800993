/*
 * Login block with one button that starts registration using the default login method, optionally
 * with a preset credential. It is shown only when multiple login methods are not supported. Its
 * button text can be changed before or after the views are set up.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.WalletSDK;

/**
 * Login UI used when only a single login method (mobile phone number) is supported.
 */
public class SingleLogin extends BaseLogin {
	@SuppressWarnings("unused")
	private static final String TAG = SingleLogin.class.getSimpleName();

	/**
	 * Passed as-is to the registration flow when the button is clicked; null unless
	 * setDefaultCredential was called.
	 */
	String defaultCredential = null;
	int createAccountTextId = R.string.continue_with_mobile;
	private TextView mobileLoginButton;

	public SingleLogin(Activity activity) {
		super(activity, R.id.single_login_ui);
	}

	public SingleLogin(Activity activity, int loginResourceId) {
		super(activity, loginResourceId);
	}

	public SingleLogin(Fragment fragment) {
		super(fragment, R.id.single_login_ui);
	}

	public SingleLogin(Fragment fragment, int loginResourceId) {
		super(fragment, loginResourceId);
	}

	@Override
	protected void initViews() {
		// The root view must contain this TextView, or setText throws NullPointerException.
		mobileLoginButton = (TextView) rootView.findViewById(R.id.mobile_number_login);
		mobileLoginButton.setText(createAccountTextId);
		mobileLoginButton.setOnClickListener(new SingleLoginClickListener(this));
		// Elevation comes from an integer resource and is applied through ViewCompat.
		ViewCompat.setElevation(mobileLoginButton, getContext().getResources().getInteger(R.integer.phone_login_elevation));
	}

	@Override
	public boolean isActive() {
		// only show this login if multiple login methods are not supported
		return !WalletSDK.supportsMultipleLoginMethods(getContext());
	}

	public void setDefaultCredential(String defaultCredential) {
		this.defaultCredential = defaultCredential;
	}

	public void setDefaultCreateAccountText(int textId) {
		this.createAccountTextId = textId;
		// Before initViews the button is still null, so the ID is only stored here and initViews
		// applies it later.
		if (mobileLoginButton != null) {
			mobileLoginButton.setText(createAccountTextId);
		}
	}

}
