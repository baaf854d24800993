package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.alrarel.browser.helpers.CurrencyHelper;
import com.alrarel.browser.managers.PointsManager;

import java.math.BigDecimal;

/**
 * Shows wallet credit as the host browser's points: an amount in the points' currency is
 * converted at the browser's points rate.
 */
public class PointsCurrencyHelper {

    private static final String TAG = PointsCurrencyHelper.class.getSimpleName();

    /**
     * True when the amount is in the currency that the host's points are paid out in and a
     * points rate is known.
     */
    public static boolean isShowingPointsAsCurrency(Context context, String currency) {
        return currency != null
                && currency.equals(PointsManager.getMinimumDisbursementCurrency())
                && PointsManager.getPointsPerUnitOfCurrency() > 0;
    }

    public static long convertCurrencyToPoints(Context context, String currency, BigDecimal amount) {
        return CurrencyHelper.getCurrencyAsPoints(currency, amount);
    }
}
