/*
 * Keeps session data in preferences: the session token, user ID, host app ID and version, and
 * whether a country is set. clearSession logs out by wiping those preferences, resetting the three
 * local databases and notifying LoginStatusNotifier.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.LoginStatusNotifier;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.mobilebrand.MobileBrandDatabase;
import com.ralvonix.ewallet.sdk.database.topup.TopupDatabase;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

public class SessionHelper {

	private static final String TAG = SessionHelper.class.getSimpleName();

	public static boolean hasSessionToken(Context context) {
		String sessionToken = getSessionToken(context);

		// A blank token counts as no session, just as a missing one does.
		return !FormatUtil.isBlank(sessionToken);
	}

	public static void setSessionToken(Context context, String sessionToken) {
		PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.SESSION_TOKEN", sessionToken);
	}

	public static String getSessionToken(Context context) {
		return PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.SESSION_TOKEN");
	}

	public static String getHostAppId(Context context) {
		return PrefsUtil.getStringOrDefault(context, "com.ralvonix.ewallet.sdk.HOST_APP_ID", null);
	}

	public static Integer getHostAppVersion(Context context) {
		int versionCode = PrefsUtil.getInt(context, "com.ralvonix.ewallet.sdk.HOST_APP_VERSION", -1);
		// A negative stored value, including the -1 default for a missing key, is reported as
		// null.
		return versionCode < 0 ? null : versionCode;
	}

	public static boolean isCountrySet(Context context) {
		return !FormatUtil.isBlank(LocaleHelper.getCountry(context));
	}

	public static void setUserId(Context context, String userId) {
		PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.USER_ID", userId);
	}

	public static String getUserId(Context context) {
		return PrefsUtil.getStringOrDefault(context, "com.ralvonix.ewallet.sdk.USER_ID", null);
	}

	public static void clearSession(Context context) {
		// Clears every key in these preferences, not just the session entries, including country,
		// login method and cached phone counts. apply writes to disk asynchronously.
		PrefsUtil.getPreferences(context).edit().clear().apply();

		AccountsDao.reset(context);

		TopupDatabase.reset(context);

		MobileBrandDatabase.reset(context);

		// Listeners are notified only after preferences and databases are reset, so they see no
		// session token.
		LoginStatusNotifier.logout();
	}
}
