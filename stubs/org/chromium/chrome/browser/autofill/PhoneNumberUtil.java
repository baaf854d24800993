// Stand-in for Chromium's org.chromium.chrome.browser.autofill.PhoneNumberUtil (Chromium is the
// browser host this app is built on and is not in the tree): on Android's PhoneNumberUtils.
package org.chromium.chrome.browser.autofill;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

public class PhoneNumberUtil {
    private PhoneNumberUtil() {}

    /**
     * The number formatted for the country (ISO code; null: the number's own country when it
     * starts with +, else the device's), or the number unchanged when it can't be formatted.
     */
    public static String formatForDisplay(String phoneNumber, String countryCode) {
        String region = countryCode != null ? countryCode : Locale.getDefault().getCountry();
        String formatted = PhoneNumberUtils.formatNumber(phoneNumber, region);
        return formatted != null ? formatted : phoneNumber;
    }

    /** A possible number has 7 to 15 digits. */
    public static boolean isPossibleNumber(String phoneNumber, String countryCode) {
        if (phoneNumber == null) return false;
        int digits = 0;
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (Character.isDigit(phoneNumber.charAt(i))) digits++;
        }
        return digits >= 7 && digits <= 15;
    }
}
