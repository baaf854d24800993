/*
 * Saves and reads the browser user id under the "browser_user_id" SharedPrefs key; reads return an
 * empty string when nothing is stored.
 */
package com.alrarel.browser.helpers;

import com.alrarel.browser.utilities.SharedPrefs;

public class UserIdHelper {

    public static void setUserId(String userId) {
        SharedPrefs.putString("browser_user_id", userId);
    }

    public static String getUserId() {
        return SharedPrefs.getString("browser_user_id", "");
    }

}
