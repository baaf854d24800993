/*
 * Converts between currency amounts and points using PointsManager's points-per-unit rate, and
 * formats amounts with a currency symbol. Converting to points proceeds only when the currency
 * code equals the stored minimum disbursement currency; otherwise it counts a mismatch error and
 * returns 0.
 */
package com.alrarel.browser.helpers;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

public class CurrencyHelper {

    /**
     * @returns points
     */
    public static long getCurrencyAsPoints(String currencyCode, BigDecimal currency) {
        String minimumDisbursementCurrency = StringUtils.nullToEmpty(PointsManager.getMinimumDisbursementCurrency());

        // The comparison is exact and case-sensitive, so "usd" against a stored "USD" counts as a
        // mismatch and yields 0 points.
        if (!minimumDisbursementCurrency.equals(currencyCode)) {
            CounterClient.count(TrackingStrings.ERROR.value(), TrackingStrings.CURRENCY_MISMATCH.value(), minimumDisbursementCurrency, currencyCode);
            return 0L;
        }
        // The result is rounded up to a whole number. Example: 10 divided by 3 gives 4. A
        // divisor of zero throws ArithmeticException.
        return currency.divide(new BigDecimal(PointsManager.getPointsPerUnitOfCurrency()), 0, RoundingMode.CEILING).longValue();
    }

    /**
     * @returns points
     */
    public static long getCurrencyAsPoints(String currencyCode, double currency) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes slightly more than
        // one tenth before the ceiling division.
        return getCurrencyAsPoints(currencyCode, new BigDecimal(currency));
    }

    public static BigDecimal getPointsAsCurrency(long points) {
        return new BigDecimal(PointsManager.getPointsPerUnitOfCurrency()).multiply(new BigDecimal(points));
    }

    // Format with the currency symbol, dropping the decimals for whole numbers
    public static String formatCurrency(Double currency, String isoCurrencyCode, boolean forceNoDecimals) {
        return formatCurrency(new BigDecimal(currency), isoCurrencyCode, forceNoDecimals);
    }

    public static String formatCurrency(BigDecimal currency, String isoCurrencyCode, boolean forceNoDecimals) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 currency.
        symbols.setCurrency(Currency.getInstance(isoCurrencyCode));

        DecimalFormat df;

        if (forceNoDecimals) {
            // The ¤ sign is replaced by the currency symbol set in the symbols. "#" shows no
            // fraction digits, while "#.##" shows at most two and drops trailing zeros, so 12.50
            // becomes 12.5.
            df = new DecimalFormat("¤#", symbols);
        } else {
            df = new DecimalFormat("¤#.##", symbols);
        }

        // remainder(1) is the fractional part: 12.00 gives 0.00 and 12.30 gives 0.30. compareTo
        // ignores scale, so 0.00 counts as zero and the fraction digits are removed.
        BigDecimal decimals = currency.remainder(new BigDecimal(1));

        if (BigDecimal.ZERO.compareTo(decimals) == 0) {
            // Null out the number of decimals, so .00 doesn't show up
            df.setMaximumFractionDigits(0);
        }

        return df.format(currency);
    }
}
