/*
 * Holds one credit paid into the wallet and presents it as a Transaction with a title, details and
 * a fixed success icon. fromMap builds it from a response map, accepting created_at as a number or
 * a numeric string. It returns null when accounting_id, amount or a readable created_at is
 * missing. The display text shows the amount either as points or as formatted currency, depending
 * on what PointsCurrencyHelper decides for the credit's currency.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.PointsCurrencyHelper;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Model class for the credit received into the wallet.
 */
public class UserCredit implements Transaction {
    private long createdAt;
    private String accountingId;
    private String source;
    private String currency;
    private BigDecimal amount;
    private String message;

    /**
     * Parses amount with new BigDecimal, so it must be a decimal string such as "12.50"; a
     * non-numeric string throws NumberFormatException.
     */
    public UserCredit(long createdAt, String accountingId, String source, String currency, String amount, String message) {
        this(createdAt, accountingId, source, currency, new BigDecimal(amount), message);
    }

    public UserCredit(long createdAt, String accountingId, String source, String currency, BigDecimal amount, String message) {
        this.createdAt = createdAt;
        this.accountingId = accountingId;
        this.source = source;
        this.currency = currency;
        this.amount = amount;
        this.message = message;
    }

    public static UserCredit fromMap(Map<String, ?> params) {
        // Reads the key as a Number first, and looks for a String only when no Number is found.
        Number num = MapUtil.getResponseDataItem(params, Number.class, "created_at");
        String numStr = num == null ? MapUtil.getResponseDataItem(params, String.class, "created_at") : null;
        // created_at may be given either as a number or as a numeric string
        Long createdTime;
        if (num != null) {
            createdTime = num.longValue();
        } else {
            try {
                createdTime = numStr != null ? Long.valueOf(numStr) : null;
            } catch (NumberFormatException ex) {
                // An unparseable string such as "12.5" or "abc" leaves createdTime null, which
                // makes the method return null below.
                createdTime = null;
            }
        }
        String accountingId = MapUtil.getResponseDataItem(params, String.class, "accounting_id");
        String sourceClient = MapUtil.getResponseDataItem(params, String.class, "source_client");
        String currencyCode = MapUtil.getResponseDataItem(params, String.class, "currency");
        String amount = MapUtil.getResponseDataItem(params, String.class, "amount");
        String message = MapUtil.getResponseDataItem(params, String.class, "message");

        // source_client, currency and message are optional and may be null in the result.
        if (accountingId == null || amount == null || createdTime == null) {
            return null;
        }

        return new UserCredit(createdTime, accountingId, sourceClient, currencyCode, amount, message);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getAccountingId() {
        return accountingId;
    }

    public String getSource() {
        return source;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public long getTransactionTime() {
        return getCreatedAt();
    }

    @Override
    public String getTransactionTitle(Context context) {
        // With a message, the title carries the amount and the message becomes the details.
        // Without one, the title is generic and the amount moves to the details.
        if (!FormatUtil.isBlank(getMessage())) {
            String formattedCurrency;
            if (PointsCurrencyHelper.isShowingPointsAsCurrency(context, getCurrency())) {
                // The points value is cast to int, which both chooses the plural form and fills
                // the format argument.
                int points = (int) PointsCurrencyHelper.convertCurrencyToPoints(context, getCurrency(), getAmount());
                formattedCurrency = context.getResources().getQuantityString(R.plurals.d_points, points, points);
            } else {
                formattedCurrency = FormatUtil.formatCurrency(getAmount(), getCurrency());
            }
            return context.getString(R.string.s_credit_received, formattedCurrency);
        }

        return context.getString(R.string.credit_received);
    }

    @Override
    public String getTransactionDetails(Context context) {
        // Shows the message when present. Otherwise it shows the amount, as points when the helper
        // says to show this currency as points and as formatted currency when it does not.
        return !FormatUtil.isBlank(getMessage()) ? getMessage()
                : PointsCurrencyHelper.isShowingPointsAsCurrency(context, getCurrency())
                ? String.valueOf(PointsCurrencyHelper.convertCurrencyToPoints(context, getCurrency(), getAmount()))
                : FormatUtil.formatCurrency(getAmount(), getCurrency());
    }

    @Override
    public int getIcon(Context context) {
        // Credits carry no status, so every credit uses the success icon.
        return R.drawable.ic_check_circle_green_24dp;
    }
}
