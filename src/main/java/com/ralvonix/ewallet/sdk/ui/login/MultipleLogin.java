/*
 * Login block shown when several login methods are supported: it inherits the mobile-number button
 * from SingleLogin, owns a FacebookLogin, and listens to LoginStatusNotifier to switch between its
 * option buttons and a progress view. Construction registers it as an observer, so onDestroy must
 * be called to unregister it. Activity results are passed along its ActivityResultHandler list
 * until one claims them, and each OAuth event records a timestamped counter keyed by the lowercase
 * method name.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * If there are 2 or more active login methods, MultipleLogin UI will be activated (alongside the social login UIs).
 */
public class MultipleLogin extends SingleLogin implements LoginStatusNotifier.Observer {
	private static final String TAG = MultipleLogin.class.getSimpleName();

	private FacebookLogin facebookLogin;
	private List<ActivityResultHandler> handlers;
	private View optionsView;
	private View progressView;
	/**
	 * Defaults to the standard progress view ID; the three-argument constructors replace it before
	 * initViews looks it up.
	 */
	private int progressId = R.id.login_progress;

	public MultipleLogin(Activity activity) {
		this(activity, R.id.multiple_login_ui);
	}

	public MultipleLogin(Fragment fragment) {
		this(fragment, R.id.multiple_login_ui);
	}

	public MultipleLogin(Activity activity, int loginResourceId) {
		super(activity, loginResourceId);
		// The inner FacebookLogin uses its own fixed root view ID, independent of loginResourceId.
		facebookLogin = new FacebookLogin(activity);
		registerHandlers();
	}

	public MultipleLogin(Fragment fragment, int loginResourceId) {
		super(fragment, loginResourceId);
		facebookLogin = new FacebookLogin(fragment);
		registerHandlers();
	}

	public MultipleLogin(Activity activity, int loginResourceId, int progressId) {
		this(activity, loginResourceId);
		// Assigned after the delegated constructor finishes, which is still before initialize, so
		// initViews sees this ID.
		this.progressId = progressId;
	}

	public MultipleLogin(Fragment fragment, int loginResourceId, int progressId) {
		this(fragment, loginResourceId);
		this.progressId = progressId;
	}

	private void registerHandlers() {
		LoginStatusNotifier.addLoginStatusObserver(this);
		// Holds only the Facebook login, so Facebook request codes are the only ones consumed.
		handlers = new ArrayList<ActivityResultHandler>();
		handlers.add(facebookLogin);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator<ActivityResultHandler> iter = handlers.iterator();
		// The loop body is empty: next() and the handler call happen in the condition. Iteration
		// stops at the first handler that returns true, or when the list runs out.
		while (iter.hasNext() && !iter.next().handleActivityResult(requestCode, resultCode, data)) { }
	}

	public void showProgress(boolean showProgress) {
		if (progressView != null && optionsView != null) {
			progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
			// INVISIBLE keeps the options' layout space while progress shows, so the block does
			// not change size; nothing happens unless both views were found.
			optionsView.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters this block from LoginStatusNotifier, balancing the registration done in the
		// constructor.
		LoginStatusNotifier.removeLoginStatusObserver(this);
	}

	@Override
	public void initialize() {
		// The Facebook block is set up and shown or hidden first. super.initialize then runs this
		// class's initViews and updateUI, which call into facebookLogin again.
		facebookLogin.initialize();
		super.initialize();
	}

	@Override
	protected void initViews() {
		// Sets up the inherited mobile button before looking up this block's own progress and
		// options views.
		super.initViews();
		progressView = rootView.findViewById(progressId);
		optionsView = rootView.findViewById(R.id.multiple_login_options);
		facebookLogin.initViews();
	}

	@Override
	public void updateUI() {
		facebookLogin.updateUI();
		super.updateUI();
	}

	@Override
	public boolean isActive() {
		// Exactly the opposite of SingleLogin.isActive, so only one of the two blocks is visible
		// for a given configuration.
		return WalletSDK.supportsMultipleLoginMethods(getContext());
	}

	@Override
	public void onLoginStart(LoginMethod loginMethod) {
		// Login start shows the progress view; the completion, failure, cancellation and
		// registration callbacks below all hide it again.
		showProgress(true);
	}

	@Override
	public void onLoginComplete(LoginMethod loginMethod, boolean isSuccessful) {
		showProgress(false);
	}

	@Override
	public void onLoginFailed(LoginMethod loginMethod) {
		showProgress(false);
	}

	@Override
	public void onLoginCancelled(LoginMethod loginMethod) {
		showProgress(false);
	}

	/**
	 * Logout leaves the progress state unchanged.
	 */
	@Override
	public void onLogout() { }

	@Override
	public void onRegistrationComplete(LoginMethod loginMethod) {
		showProgress(false);
	}

	@Override
	public void onOAuthExists(LoginMethod loginMethod) {
		// Locale.US keeps the lowercase key stable on any device locale, so FACEBOOK becomes
		// "facebook".
		Counter.countAddTimestamp(
				getContext(),
				UiEvent.EWALLET.key(),
				UiEvent.REG_FLOW.key(),
				loginMethod.name().toLowerCase(Locale.US),
				UiEvent.OAUTH_EXISTS.key(),
				SessionHelper.getHostAppId(getContext())
		);
	}

	@Override
	public void onOAuthStart(LoginMethod loginMethod) {
		Counter.countAddTimestamp(
				getContext(),
				UiEvent.EWALLET.key(),
				UiEvent.REG_FLOW.key(),
				loginMethod.name().toLowerCase(Locale.US),
				UiEvent.OAUTH_START.key(),
				SessionHelper.getHostAppId(getContext())
		);
		showProgress(true);
		// For OAuth logins the registration start is counted here, when OAuth begins; the mobile
		// button counts it in SingleLoginClickListener.
		WalletSDK.countRegistrationStart(getContext(), loginMethod);
	}

	@Override
	public void onOAuthSuccess(LoginMethod loginMethod) {
		Counter.countAddTimestamp(
				getContext(),
				UiEvent.EWALLET.key(),
				UiEvent.REG_FLOW.key(),
				loginMethod.name().toLowerCase(Locale.US),
				UiEvent.OAUTH_SUCCESS.key(),
				SessionHelper.getHostAppId(getContext())
		);
		Log.d(TAG, "WalletSDK.startRegistrationFlow(FACEBOOK)");
		showProgress(true);
		// After OAuth succeeds, the progress view stays up while the registration flow starts with
		// the same method.
		WalletSDK.startRegistrationFlow(getContext(), loginMethod);
	}

	@Override
	public void onOAuthError(LoginMethod loginMethod, String errMsg) {
		// Unlike the other OAuth counters, the last field is the error message, or an empty string
		// when the message is blank, instead of the host app ID.
		Counter.countAddTimestamp(
				getContext(),
				UiEvent.EWALLET.key(),
				UiEvent.REG_FLOW.key(),
				loginMethod.name().toLowerCase(Locale.US),
				UiEvent.OAUTH_ERROR.key(),
				FormatUtil.isBlank(errMsg) ? "" : errMsg
		);
		showProgress(false);
	}

	@Override
	public void onOAuthCancel(LoginMethod loginMethod) {
		Counter.countAddTimestamp(
				getContext(),
				UiEvent.EWALLET.key(),
				UiEvent.REG_FLOW.key(),
				loginMethod.name().toLowerCase(Locale.US),
				UiEvent.OAUTH_CANCEL.key(),
				SessionHelper.getHostAppId(getContext())
		);
		showProgress(false);
	}

}
