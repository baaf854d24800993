/*
 * Stores per-method enabled flags and the last used login method in preferences, and logs an
 * analytics event when the method changes. The default method is treated as enabled whatever its
 * stored flag. A stored last method is returned only if it still parses and is enabled; otherwise
 * it is deleted.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

public class LoginMethodHelper {

	private static final String TAG = LoginMethodHelper.class.getSimpleName();

	public static void setLoginMethodEnabled(Context context, LoginMethod loginMethod, boolean enabled) {
		String key = "com.ralvonix.ewallet.sdk.LOGIN_METHOD_ENABLED." + loginMethod.name();
		PrefsUtil.putBoolean(context, key, enabled);
	}

	public static boolean isLoginMethodEnabled(Context context, LoginMethod loginMethod) {
		if (LoginMethod.getDefault().equals(loginMethod)) {
			// The default login method is always enabled.
			return true;
		}
		String key = "com.ralvonix.ewallet.sdk.LOGIN_METHOD_ENABLED." + loginMethod.name();
		// A method whose flag was never written reads as whatever PrefsUtil.getBoolean returns for
		// a missing key.
		return PrefsUtil.getBoolean(context, key);
	}

	public static LoginMethod getLastLoginMethod(Context context) {
		String loginMethod = PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_METHOD");
		if (!FormatUtil.isBlank(loginMethod)) {
			LoginMethod method = LoginMethod.fromString(loginMethod);
			if (method != null && isLoginMethodEnabled(context, method)) {
				return method;
			} else {
				// Removing an unparseable or disabled value means later calls return null
				// immediately instead of checking it again.
				PrefsUtil.removeKeys(context, new String[]{"com.ralvonix.ewallet.sdk.LAST_LOGIN_METHOD"});
			}
		}
		return null;
	}

	public static void setLastLoginMethod(Context context, LoginMethod loginMethod) {

		// Reading first may itself delete the stored value, in which case no change event is
		// logged.
		LoginMethod lastLoginMethod = getLastLoginMethod(context);

		if (lastLoginMethod != null && !lastLoginMethod.equals(loginMethod)) {
			// Logged only when a valid previous method exists and differs, so the first login or a
			// repeated login with the same method logs nothing.
			AnalyticsLogger.logEvent(context, UiEvent.EWALLET.key(), UiEvent.REG_FLOW.key(), UiEvent.LOGIN_CHANGED.key(), lastLoginMethod.value(), loginMethod.value());
		}

		PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_METHOD", loginMethod.name());
	}
}
