/*
 * Models one airtime gift between two users, built from an API response map or from stored column
 * values, and shown through the Transaction methods as a title, a details text and an icon.
 * fromMap reads the response fields, rejects entries without an accounting id, and normalizes the
 * amount and the timestamp. The rendering methods compare the session user id with the sender id
 * to choose the wording and which phone number to show. There are no setters, so instances do not
 * change once built.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.ContactNameResolver;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.math.BigDecimal;
import java.util.Map;

public class AirtimeGift implements Transaction {

    public AirtimeGift(String accountingId,
                        String senderId,
                        String senderPhone,
                        String receiverId,
                        String receiverPhone,
                        long createdAt,
                        BigDecimal amount,
                        String currency,
                        String message) {
        this.accountingId = accountingId;
        this.senderId = senderId;
        this.senderPhone = senderPhone;
        this.receiverId = receiverId;
        this.receiverPhone = receiverPhone;
        this.createdAt = createdAt;
        this.amount = amount;
        this.currencyCode = currency;
        this.message = message;
    }

    /**
     * Returns null when accounting_id is absent or blank, so callers can skip such entries. The
     * amount has no fallback: it must be present and a valid decimal string, or new BigDecimal
     * throws.
     */
    public static AirtimeGift fromMap(Map<String, ?> responseMap) {
        final String accounting_id = MapUtil.getResponseDataItem(responseMap, String.class,
                "accounting_id");

        if (FormatUtil.isBlank(accounting_id)) {
            return null;
        }

        final String sender_id = MapUtil.getResponseDataItem(responseMap, String.class,
                "sender_id");
        final String sender_phone = MapUtil.getResponseDataItem(responseMap, String.class,
                "sender_phone");
        final String receiver_id = MapUtil.getResponseDataItem(responseMap, String.class,
                "receiver_id");
        final String receiver_phone = MapUtil.getResponseDataItem(responseMap, String.class,
                "receiver_phone");

        // created_at is read both as text and as a number so that either encoding can be used; the
        // numeric read is preferred below.
        final String created_time = MapUtil.getResponseDataItem(responseMap, String.class,
                "created_at");
        final Number time_in_millis = MapUtil.getResponseDataItem(responseMap, Number.class,
                "created_at");
        final String amount = MapUtil.getResponseDataItem(responseMap, String.class,
                "amount");
        final String currency_code = MapUtil.getResponseDataItem(responseMap, String.class,
                "currency_code");

        final String message = MapUtil.getResponseDataItem(responseMap, String.class, "message");

        final BigDecimal amount_parsed = new BigDecimal(amount);

        // The timestamp stays 0 when created_at is missing in both forms. A string such as "12345"
        // is parsed to 12345 with Long.parseLong, and a non-numeric string throws
        // NumberFormatException.
        long time_added = 0;
        if (time_in_millis != null) {
            time_added = time_in_millis.longValue();
        }
        else if (created_time != null) {
            time_added = Long.parseLong(created_time);
        }

        return new AirtimeGift(accounting_id,
                               sender_id, sender_phone,
                               receiver_id, receiver_phone,
                               time_added,
                               amount_parsed, currency_code,
                               message);
    }

    public String getAccountingId() {
        return accountingId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Roles come from comparing the session's user id with this gift's ids, so the same stored
     * gift reads as sent on one user's device and as received on the other's.
     */
    public boolean isSender(final Context context) {
        return SessionHelper.getUserId(context).equals(this.getSenderId());
    }

    public boolean isReceiver(final Context context) {
        return SessionHelper.getUserId(context).equals(this.getReceiverId());
    }

    @Override
    public long getTransactionTime() {
        return this.getCreatedAt();
    }

    @Override
    public String getTransactionTitle(Context context) {
        // isSender is checked first, so any gift the session user did not send is shown as
        // received, including one where neither id matches.
        if (this.isSender(context)) {
            return context.getString(R.string.gift_sent);
        }

        return context.getString(R.string.gift_received);
    }

    @Override
    public String getTransactionDetails(Context context) {
        if (this.isSender(context)) {
            // The counterpart is the receiver for a sent gift and the sender otherwise; its phone
            // number is looked up among contacts and shown as is when no name is found.
            String resolvedName = ContactNameResolver.lookupContactName(context, this.getReceiverPhone());
            // Format arguments are the currency-formatted amount, then the resolved name or phone,
            // in that order.
            return context.getString(R.string.sent_s_to_s,
                    FormatUtil.formatCurrency(this.getAmount(), this.getCurrencyCode()),
                    resolvedName == null ? this.getReceiverPhone(): resolvedName);
        }

        String resolvedName = ContactNameResolver.lookupContactName(context, this.getSenderPhone());
        return context.getString(R.string.received_s_from_s,
                FormatUtil.formatCurrency(this.getAmount(), this.getCurrencyCode()),
                resolvedName == null ? this.getSenderPhone(): resolvedName);
    }

    @Override
    public int getIcon(Context context) {
        // Every gift gets the same icon, whatever its direction.
        return R.drawable.ic_check_circle_green_24dp;
    }

    /**
     * Fields mirror the airtime_gifts columns one to one; amount stays a BigDecimal until
     * UserCreditStore writes it as a plain string.
     */
    private String accountingId;
    private String senderId;
    private String senderPhone;
    private String receiverId;
    private String receiverPhone;
    private long createdAt;
    private BigDecimal amount;
    private String currencyCode;
    private String message;
}
