/*
 * Keeps an on/off preference for the persistent search-bar notification, enabled by default, and
 * shows or cancels that notification to match. setNotificationEnabled saves the choice and then
 * calls updateNotificationState, which rereads the preference and builds a new notification object
 * on each call.
 */
package com.alrarel.browser.managers;

import com.alrarel.browser.notifications.PersistentSearchBarNotification;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;

public class PersistentSearchBarManager {

  private static final String TAG = PersistentSearchBarManager.class.getSimpleName();

  public static boolean isNotificationEnabled() {
    return SharedPrefs.getBoolean("notification_search_bar_enabled", true);
  }

  public static void setNotificationEnabled(boolean enabled) {
    SharedPrefs.putBoolean("notification_search_bar_enabled", enabled);
    updateNotificationState();
  }

  public static void updateNotificationState() {
    PersistentSearchBarNotification notification = new PersistentSearchBarNotification();
    if (isNotificationEnabled()) {
      notification.buildAndNotify(ContextUtils.getApplicationContext(), null);
    } else {
      notification.cancel(ContextUtils.getApplicationContext());
    }
  }

}
