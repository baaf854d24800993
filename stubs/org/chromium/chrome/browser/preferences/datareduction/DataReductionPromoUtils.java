// Stand-in for Chromium's DataReductionPromoUtils (Chromium is the browser host this app is built on
// and is not in the tree): remembers that the data saver promo was shown.
package org.chromium.chrome.browser.preferences.datareduction;

import org.chromium.base.ContextUtils;

public class DataReductionPromoUtils {
    private static final String PREF_PROMO_DISPLAYED = "displayed_data_reduction_promo";

    private DataReductionPromoUtils() {}

    public static void saveFreOrSecondRunPromoDisplayed() {
        ContextUtils.getAppSharedPreferences().edit().putBoolean(PREF_PROMO_DISPLAYED, true).apply();
    }
}
