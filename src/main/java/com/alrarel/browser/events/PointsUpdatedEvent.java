/*
 * Carries an immutable snapshot of the points balance, the points needed per disbursement, an
 * optional disbursement amount and its currency. All values are passed in whole through the
 * constructor and returned unchanged by the getters. The amount arrives already wrapped in an
 * Optional, so absence is shown by an empty Optional rather than a null amount.
 */
package com.alrarel.browser.events;

import com.ralvonix.ewallet.sdk.utility.Optional;

import java.math.BigDecimal;

public class PointsUpdatedEvent {

    private final int points;
    private final int pointsPerDisbursement;
    private final Optional<BigDecimal> disbursementAmount;
    private final String disbursementCurrency;

    public PointsUpdatedEvent(int points, int pointsPerDisbursement,
                              Optional<BigDecimal> disbursementAmount,
                              String disbursementCurrency) {
        this.points = points;
        this.pointsPerDisbursement = pointsPerDisbursement;
        // Stored as given without wrapping, so a caller passing null here yields a null Optional
        // from the getter.
        this.disbursementAmount = disbursementAmount;
        this.disbursementCurrency = disbursementCurrency;
    }

    public int getPoints() {
        return points;
    }

    public int getPointsPerDisbursement() {
        return pointsPerDisbursement;
    }

    public Optional<BigDecimal> getDisbursementAmount() {
        return disbursementAmount;
    }

    public String getDisbursementCurrency() {
        return disbursementCurrency;
    }
}
