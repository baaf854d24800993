/*
 * Holds one wallet balance for a currency together with its update time, parsed from an API
 * response map by fromMap.
 */
package com.ralvonix.ewallet.sdk.database.model;

import com.ralvonix.apiclient.util.MapUtil;

import java.math.BigDecimal;
import java.util.Map;

public class Balance {
    public Balance(String currency, BigDecimal balance, long updatedAt) {
        this.currency = currency;
        this.balance = balance;
        this.updatedAt = updatedAt;
    }

    /**
     * Returns null unless currency_code, amount and balance_timestamp are all present. The
     * timestamp may arrive as a number or as a numeric string, and the number takes precedence. A
     * non-numeric amount or timestamp string makes the parse throw.
     */
    public static Balance fromMap(Map<String, ?> responseMap) {

        final String currency = MapUtil.getResponseDataItem(responseMap, String.class, "currency_code");
        final String balance = MapUtil.getResponseDataItem(responseMap, String.class, "amount");
        final Number timestamp = MapUtil.getResponseDataItem(responseMap, Number.class, "balance_timestamp");
        final String timestampStr = MapUtil.getResponseDataItem(responseMap, String.class, "balance_timestamp");

        if (currency != null && balance != null && (timestamp != null || timestampStr != null)) {
            long time = timestamp != null ? timestamp.longValue() : Long.parseLong(timestampStr);

            return new Balance(currency, new BigDecimal(balance), time);
        }
        return null;
    }

    public String getCurrency() {
        return currency;
    }


    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Get balance update time.
     */

    public long getUpdatedAt() {
        return updatedAt;
    }

    private String currency;
    /**
     * Kept as a BigDecimal so a value such as "10.05" keeps its exact digits.
     */
    private BigDecimal balance;
    private long updatedAt;
}
