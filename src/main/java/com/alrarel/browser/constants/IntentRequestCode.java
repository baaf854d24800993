/*
 * Four distinct public integer constants, numbered consecutively from 101 to 104, with no other
 * behavior.
 */
package com.alrarel.browser.constants;

public class IntentRequestCode {
  public static final int NOTIFICATION_SEARCH = 101;
  public static final int NOTIFICATION_SEARCH_SETTINGS = 102;
  public static final int PERSISTENT_QUICKLINK_URL = 103;
  public static final int PERSISTENT_QUICKLINK_SETTINGS = 104;
}
