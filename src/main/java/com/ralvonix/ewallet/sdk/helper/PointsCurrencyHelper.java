package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * Shows wallet credit as the host app's points. The rate and the points' currency belong to the
 * host (the browser's PointsManager and CurrencyHelper); the SDK is built without its host, so it
 * finds them at run time. Without a host points program, amounts are shown as currency.
 */
public class PointsCurrencyHelper {

    private static final String TAG = PointsCurrencyHelper.class.getSimpleName();

    private static final String HOST_POINTS_MANAGER = "com.alrarel.browser.managers.PointsManager";
    private static final String HOST_CURRENCY_HELPER = "com.alrarel.browser.helpers.CurrencyHelper";

    /**
     * True when the amount is in the currency the host's points are paid out in and the host
     * knows a points rate.
     */
    public static boolean isShowingPointsAsCurrency(Context context, String currency) {
        try {
            Class<?> pointsManager = Class.forName(HOST_POINTS_MANAGER);
            Object pointsCurrency = pointsManager.getMethod("getMinimumDisbursementCurrency").invoke(null);
            Object rate = pointsManager.getMethod("getPointsPerUnitOfCurrency").invoke(null);
            return currency != null && currency.equals(pointsCurrency)
                    && rate instanceof Number && ((Number) rate).doubleValue() > 0;
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.d(TAG, "No host points program: " + e);
            return false;
        }
    }

    /**
     * The amount in the host's points; only meaningful when {@link #isShowingPointsAsCurrency}
     * is true.
     */
    public static long convertCurrencyToPoints(Context context, String currency, BigDecimal amount) {
        try {
            Method toPoints = Class.forName(HOST_CURRENCY_HELPER)
                    .getMethod("getCurrencyAsPoints", String.class, BigDecimal.class);
            return (Long) toPoints.invoke(null, currency, amount);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.d(TAG, "No host points program: " + e);
            return 0L;
        }
    }
}
