/*
 * Holds a disbursement status with an optional amount and currency code. It is posted on the
 * default EventBus and can be saved to and rebuilt from a Bundle. Static helpers post either a
 * bare pending request or a result. asBundle and build round-trip the data under three fixed keys,
 * omitting empty optionals. The amount is stored as a double, so postResult(SUCCESS, 12, "USD")
 * comes back from build with the Double 12.0. The constructor maps a null status to PENDING, so
 * getStatus never returns null.
 */
package com.alrarel.browser.events;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

/**
 * An event carrying a disbursement status and amount, which can be stored in a {@link Bundle}.
 */

public class DisbursementEvent {

    public enum Status {
        PENDING, SUCCESS, FAILED
    }

    private static final String TAG = DisbursementEvent.class.getSimpleName();

    /**
     * These keys must match in asBundle and build; renaming one drops that value from restored
     * state.
     */
    private static final String STATUS = "status";
    private static final String CURRENCY_AMT = "currencyAmt";
    private static final String CURRENCY_CODE = "currencyCode";

    /**
     * A request is just a pending event with no amount or code.
     */
    public static void requestDisbursement() {
        EventBus.getDefault().post(new DisbursementEvent(Status.PENDING, null, null));
    }

    public static void postResult(Status status, Number currencyAmt, String currencyCode) {
        DisbursementEvent event = new DisbursementEvent(status, currencyAmt, currencyCode);
        EventBus.getDefault().post(event);
    }

    /**
     * A null bundle or a missing key keeps the default, so a fresh screen starts as PENDING with
     * no amount or code.
     */
    public static DisbursementEvent build(Bundle savedInstanceState) {
        Status status = Status.PENDING;
        Double currencyAmt = null;
        String currencyCode = null;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATUS)) {
                // The value is cast back to Status, matching the putSerializable call in asBundle.
                status = (Status) savedInstanceState.getSerializable(STATUS);
            }

            if (savedInstanceState.containsKey(CURRENCY_AMT)) {
                currencyAmt = savedInstanceState.getDouble(CURRENCY_AMT);
            }

            if (savedInstanceState.containsKey(CURRENCY_CODE)) {
                currencyCode = savedInstanceState.getString(CURRENCY_CODE, null);
            }
        }

        return new DisbursementEvent(status, currencyAmt, currencyCode);
    }

    private final Status status;
    private final Optional<Number> currencyAmt;
    private final Optional<String> currencyCode;

    private DisbursementEvent(Status status, Number currencyAmt, String currencyCode) {
        // The null fallback means a caller passing a null status still gets a pending event.
        this.status = status == null ? Status.PENDING : status;
        this.currencyAmt = Optional.ofNullable(currencyAmt);
        this.currencyCode = Optional.ofNullable(currencyCode);
    }

    /**
     * Absent optionals write no key, so build sees them as missing and restores null, which
     * becomes empty again.
     */
    public Bundle asBundle() {
        Bundle savedState = new Bundle();
        savedState.putSerializable(STATUS, getStatus());
        if (getCurrencyAmt().isPresent()) {
            // Any Number is narrowed to a double here, so integer and decimal amounts restore
            // alike as Double.
            savedState.putDouble(CURRENCY_AMT, getCurrencyAmt().get().doubleValue());
        }
        if (getCurrencyCode().isPresent()) {
            savedState.putString(CURRENCY_CODE, getCurrencyCode().get());
        }

        return savedState;
    }

    /**
     * Returns null unless both amount and code are present and the code is non-empty; callers must
     * handle null.
     */
    public String getAmountDisplay() {
        String text = null;
        if (currencyAmt.isPresent() && currencyCode.isPresent()) {
            if (!TextUtils.isEmpty(currencyCode.get()) ) {
                // The BigDecimal is built from the double value, so it carries that double's exact
                // binary value into formatting.
                text = WalletSDK.Strings.formatCurrency(new BigDecimal(currencyAmt.get().doubleValue()), currencyCode.get());
            }
        }

        return text;
    }

    public boolean isPending()
    {
        return Status.PENDING.equals(this.status);
    }

    public Status getStatus() {
        return status;
    }

    public Optional<Number> getCurrencyAmt() {
        return currencyAmt;
    }

    public Optional<String> getCurrencyCode() {
        return currencyCode;
    }


}
