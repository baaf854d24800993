/*
 * Saves and reads the name of the Activity class to open when a notification is tapped, as a
 * preference string.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.app.Activity;
import android.content.Context;

import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

/**
 * Notification Intent
 * <p>
 * Activity to create when user taps on a notification.
 */
public class NotificationIntentHelper {

	public static void setNotificationIntentClass(Context context, Class<? extends Activity> clazz) {
		// Class.getCanonicalName returns null for anonymous or local classes, so such a class
		// would store null.
		setNotificationIntentClass(context, clazz.getCanonicalName());
	}

	public static void setNotificationIntentClass(Context context, String className) {
		PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.NOTIFICATION_INTENT_CLASS", className);
	}

	public static String getNotificationIntentClass(Context context) {
		return PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.NOTIFICATION_INTENT_CLASS");
	}
}
