/*
 * Carries a wallet credit notice. The constructor reads the currency code and the amount, and
 * invoke reports them as a successful disbursement. The amount is held as a BigDecimal, so a
 * decimal value such as "10.50" keeps its exact digits. Text that is not a number throws from the
 * constructor.
 */
package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import com.alrarel.browser.events.DisbursementEvent;

import java.math.BigDecimal;

public class CreditMessage extends RichGcmMessage {
    private static final String TAG = CreditMessage.class.getSimpleName();
    public static final String EVENT_ID = "ewallet_credit_received";
    private static final String CURRENCY_AMOUNT = "currency_amount";
    private static final String CURRENCY_CODE = "currency_code";

    private String currencyCode;
    private BigDecimal currencyAmount;

    public CreditMessage(Bundle data) {
        super(data);
        currencyCode = data.getString(CURRENCY_CODE);
        String amount = data.getString(CURRENCY_AMOUNT);
        currencyAmount = new BigDecimal(amount);
    }

    @Override
    public void invoke(Context context) {
        DisbursementEvent.postResult(DisbursementEvent.Status.SUCCESS, currencyAmount, currencyCode);
    }
}
