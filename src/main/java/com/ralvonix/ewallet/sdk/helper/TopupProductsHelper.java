package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.managers.TopupManager;
import com.alrarel.browser.utilities.StringUtils;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

/**
 * Refreshes the top-up products of the user's numbers, which {@link TopupManager} keeps per mobile
 * brand.
 */
public class TopupProductsHelper {

    /**
     * Blocking. A number whose brand is unknown, or whose brand's products are stale, gets its
     * products fetched again, as the recharge screen does for the number it shows.
     */
    public static void periodicallyUpdateProductsForAllNumbers(Context context) {
        for (PhoneNumber number : AccountsDao.getInstance(context).getAllNumbers()) {
            String brand = number.getMobileBrand().orElse(null);
            if (StringUtils.isBlank(brand)
                    || TopupManager.isMobileBrandStale(TopupDatabase.getInstance().getMobileBrandBlocking(brand))) {
                TopupManager.updateProductsForNumberBlocking(number);
            }
        }
    }
}
