/*
 * Holds a points balance and the rules for cashing points out, built from a server response map by
 * fromMap. fromMap reads each entry through MapUtil and returns null for the whole response when a
 * required value is absent or empty. It converts the numbers to the field types, while the
 * constructor only stores its arguments. Afterwards the object is read through getters and has no
 * setters.
 */
package com.alrarel.browser.models.points;

import android.text.TextUtils;

import com.ralvonix.apiclient.util.MapUtil;

import java.math.BigDecimal;
import java.util.Map;

public class PointsInfo {

    /**
     * Whole points; fromMap truncates any fractional value through intValue, so 1500.9 becomes
     * 1500.
     */
    private int currentPoints;
    private long pointsUpdatedAt;
    private int pointsPerMinDisbursement;
    private BigDecimal minDisbursementAmount;
    private String minDisbursementCurrency;
    /**
     * Kept as the raw Number from the map and not required by fromMap, so this and
     * currencyToCredit may be null.
     */
    private Number pendingPoints;
    private Number currencyToCredit;
    private Double pointsPerUnitOfCurrency;
    private boolean isEwalletEmigree;

    private static final String POINTS = "points";
    private static final String UPDATED_AT = "updated_at";
    private static final String POINTS_PER_DISBURSEMENT = "points_per_disbursement";
    private static final String MIN_DISBURSEMENT_AMOUNT = "min_disbursement_amount";
    private static final String MIN_DISBURSEMENT_CURRENCY = "min_disbursement_currency";
    private static final String PENDING_POINTS = "pending_point_total";
    private static final String CURRENCY_TO_CREDIT = "currency_to_credit";
    private static final String POINTS_PER_UNIT_OF_CURRENCY = "pts_to_currency_exchange_rate";
    private static final String IS_EWALLET_EMIGREE = "is_ewallet_emigree";

    public PointsInfo(
            int currentPoints,
            long pointsUpdatedAt,
            int pointsPerMinDisbursementLevel,
            BigDecimal minDisbursementAmount,
            String minDisbursementCurrency,
            Number pendingPoints,
            Number currencyToCredit,
            Double pointsPerUnitOfCurrency,
            boolean isEwalletEmigree) {
        this.currentPoints = currentPoints;
        this.pointsUpdatedAt = pointsUpdatedAt;
        this.pointsPerMinDisbursement = pointsPerMinDisbursementLevel;
        this.minDisbursementAmount = minDisbursementAmount;
        this.minDisbursementCurrency = minDisbursementCurrency;
        this.pendingPoints = pendingPoints;
        this.currencyToCredit = currencyToCredit;
        this.pointsPerUnitOfCurrency = pointsPerUnitOfCurrency;
        this.isEwalletEmigree = isEwalletEmigree;
    }

    public static PointsInfo fromMap(Map<String, Object> map) {
        // A null map gives null, the same result as an incomplete map, so callers check only for
        // null.
        if (map == null) {
            return null;
        }

        Number points = MapUtil.getResponseDataItem(map, Number.class, POINTS);
        Number updatedAt = MapUtil.getResponseDataItem(map, Number.class, UPDATED_AT);
        Number pointsPerMinDisbursement = MapUtil.getResponseDataItem(map, Number.class, POINTS_PER_DISBURSEMENT);
        // These three are required; any null result makes the whole object null rather than one
        // with zero fields.
        if (points == null || updatedAt == null || pointsPerMinDisbursement == null) {
            return null;
        }
        String minDisbursementAmount = MapUtil.getResponseDataItem(map, String.class, MIN_DISBURSEMENT_AMOUNT);
        String minDisbursementCurrency = MapUtil.getResponseDataItem(map, String.class, MIN_DISBURSEMENT_CURRENCY);
        // TextUtils.isEmpty treats null and an empty string alike, so a missing or blank amount or
        // currency rejects the whole response.
        if (TextUtils.isEmpty(minDisbursementAmount) || TextUtils.isEmpty(minDisbursementCurrency)) {
            return null;
        }
        Number pendingPoints = MapUtil.getResponseDataItem(map, Number.class, PENDING_POINTS);
        Number currencyToCredit = MapUtil.getResponseDataItem(map, Number.class, CURRENCY_TO_CREDIT);
        Number pointsPerUnitOfCurrency = MapUtil.getResponseDataItem(map, Number.class, POINTS_PER_UNIT_OF_CURRENCY);
        // The exchange rate is required, but the pending points and currency to credit read just
        // above may still be null.
        if (pointsPerUnitOfCurrency == null) {
            return null;
        }
        // Passes false as the default so the result can be unboxed into a primitive boolean.
        boolean isEwalletEmigree = MapUtil.getResponseDataItem(map, Boolean.class, IS_EWALLET_EMIGREE, false);

        // The amount arrives as a string and BigDecimal parses it exactly, so "10.50" keeps both
        // decimals; a non-numeric string throws NumberFormatException instead of returning null.
        return new PointsInfo(points.intValue(), updatedAt.longValue(), pointsPerMinDisbursement.intValue(),
                new BigDecimal(minDisbursementAmount), minDisbursementCurrency, pendingPoints,
                currencyToCredit, pointsPerUnitOfCurrency.doubleValue(), isEwalletEmigree);
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public long getPointsUpdatedAt() {
        return pointsUpdatedAt;
    }

    public int getPointsPerMinDisbursement() {
        return pointsPerMinDisbursement;
    }

    public BigDecimal getMinDisbursementAmount() {
        return minDisbursementAmount;
    }

    public String getMinDisbursementCurrency() {
        return minDisbursementCurrency;
    }

    public Number getPendingPoints() {
        return pendingPoints;
    }

    public Number getCurrencyToCredit() {
        return currencyToCredit;
    }

    public Double getPointsPerUnitOfCurrency() {
        return pointsPerUnitOfCurrency;
    }

    public boolean isEwalletEmigree() {
        return isEwalletEmigree;
    }
}
