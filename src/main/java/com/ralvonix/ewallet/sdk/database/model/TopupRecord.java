package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

/**
 * Model class for a topup record.
 * This is a receipt or transaction record for airtime topups
 */
public class TopupRecord implements Transaction {
    /**
     * Absent numeric fields from fromMap are stored as -1: talktimeValue -1.0, byteValue -1 and
     * pointValue -1.
     */
    private String airtimeId;
    private String userId;
    private String productCode;
    private TopupStatus status;
    private String phoneNumber;
    private long createdAt;
    private BigDecimal topupCost;
    private String currency;
    private BigDecimal talktimeValue;
    private long byteValue;
    private TopupProduct productInstance;
    private PhoneNumber phoneNumberInstance;
    private String sourceApp;
    private long pointValue;

    public TopupRecord(String airtimeId, String userId, String productCode, String status, String phoneNumber,
                       long createdAt, BigDecimal topupCost, String currency, BigDecimal talktimeValue,
                       long byteValue, String sourceApp, long pointValue) {
        // Unrecognized or null status strings become UNKNOWN rather than failing.
        this(airtimeId, userId, productCode, TopupStatus.fromString(status), phoneNumber, createdAt, topupCost, currency,
                talktimeValue, byteValue, sourceApp, pointValue);
    }

    public TopupRecord(String airtimeId, String userId, String productCode, TopupStatus status, String phoneNumber,
                       long createdAt, BigDecimal topupCost, String currency, BigDecimal talktimeValue,
                       long byteValue, String sourceApp, long pointValue) {
        this.airtimeId = airtimeId;
        this.userId = userId;
        this.productCode = productCode;
        this.status = status;
        this.sourceApp = sourceApp;
        this.phoneNumber = phoneNumber;
        this.createdAt = createdAt;
        this.topupCost = topupCost;
        this.currency = currency;
        this.talktimeValue = talktimeValue;
        this.byteValue = byteValue;
        this.pointValue = pointValue;
    }

    /**
     * @return The identifier for this airtime topup
     */
    public String getAirtimeId() {
        return airtimeId;
    }

    /**
     * @return The userId this airtime topup was debited from
     */
    public String getUserId() {
        return userId;
    }

    /**
     * The product code that identifies the {@link TopupProduct}
     * which was purchased.
     *
     * @return the product code
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * @return The topup status
     * {@link TopupStatus}
     */
    public TopupStatus getStatus() {
        return status;
    }

    /**
     * @return The creation time of the topup in milliseconds
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * @return the cost charged to the user for the product
     */
    public BigDecimal getTopupCost() {
        return topupCost;
    }

    /**
     * @return the currency the topup was charged in
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return the talktime value purchased
     */
    public BigDecimal getTalktimeValue() {
        return talktimeValue;
    }

    /**
     * @return the number of bytes purchased
     */
    public long getByteValue() {
        return byteValue;
    }

    /**
     * @return the app code that was used to make the purchase
     */
    public String getSourceApp() {
        return sourceApp;
    }

    public long getPointValue() {
        return pointValue;
    }

    @Override
    public long getTransactionTime() {
        return createdAt;
    }

    /**
     * @return the phone number to which the top-up was done
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * This is a cache holding the PhoneNumber instance
     * that represents phone number at the time of topup.
     *
     * @param phoneNumberInstance the phone number to store
     */
    public void setPhoneNumberInstance(PhoneNumber phoneNumberInstance) {
        this.phoneNumberInstance = phoneNumberInstance;
    }

    /**
     * @return the cached PhoneNumber instance for the top-up
     */
    public PhoneNumber getPhoneNumberInstance() {
        return phoneNumberInstance;
    }

    /**
     * This is a cache holding the TopupProduct instance
     * that was used for the topup.
     *
     * NOTE: This is NOT populated by {@link #fromMap(Map)}.
     *
     * @param productInstance the product to store
     */
    public void setProductInstance(TopupProduct productInstance) {
        this.productInstance = productInstance;
    }

    /**
     * @return the TopupProduct instance that was purchased
     */
    public TopupProduct getProductInstance() {
        return productInstance;
    }

    @Override
    public String getTransactionTitle(Context context) {
        // The switch throws NullPointerException if status is null. FAILED and UNKNOWN both fall
        // to the failed title.
        switch (getStatus()) {
            case PENDING:
                return context.getString(R.string.recharge_pending);
            case SUCCESS:
                return context.getString(R.string.recharge_received);
            default:
                return context.getString(R.string.recharge_failed);
        }
    }

    @Override
    public String getTransactionDetails(Context context) {
        String details;
        PhoneNumber phoneNumberInstance = getPhoneNumberInstance();

        // PENDING is checked first, so a pending record never shows talktime or data details,
        // whatever its values.
        if (getStatus() == TopupStatus.PENDING) {
            details = context.getString(R.string.please_wait_some_time);
        } else if (isTalktime()) {
            details = context.getString(R.string._talktime_recharge,
                    FormatUtil.formatCurrency(getTalktimeValue(), getCurrency()));

            if (phoneNumberInstance != null) {
                // The operator name is prefixed only when non-blank. The stored number is
                // formatted with a leading "+" added here.
                String title = !FormatUtil.isBlank(phoneNumberInstance.getOperatorName())
                        ? String.format(Locale.ENGLISH, "%s  %s", phoneNumberInstance.getOperatorName(),
                        FormatUtil.formatNumber(context, "+" + phoneNumberInstance.getNumber()))
                        : FormatUtil.formatNumber(context, "+" + phoneNumberInstance.getNumber());
                details = String.format(Locale.ENGLISH, "%s%n%s", details, title);
            }
        } else {
            String byteString;
            TopupProduct productInstance = getProductInstance();
            // Without a cached product there is no validity to show, so only the data-pack line is
            // produced, without the cost.
            if (productInstance == null) {
                byteString = FormatUtil.formatBytesWithUnit(getByteValue());
                details = context.getString(R.string._data_pack, byteString);
            } else {
                byteString = FormatUtil.formatBytesWithUnit(getByteValue());
                String validityString = productInstance.getValidityString(context);
                String title = String.format(Locale.ENGLISH, "%s (%s)",
                        context.getString(R.string._data_pack, byteString), validityString);
                String value = FormatUtil.formatCurrency(getTopupCost(), getCurrency());

                if (phoneNumberInstance != null) {
                    String phoneTitle = !FormatUtil.isBlank(phoneNumberInstance.getOperatorName())
                            ? String.format(Locale.ENGLISH, "%s  %s", phoneNumberInstance.getOperatorName(),
                            FormatUtil.formatNumber(context, "+" + phoneNumberInstance.getNumber()))
                            : FormatUtil.formatNumber(context, "+" + phoneNumberInstance.getNumber());
                    details = String.format(Locale.ENGLISH, "%s%n%s%n%s", title, phoneTitle, value);
                } else {
                    details = String.format(Locale.ENGLISH, "%s%n%s", title, value);
                }
            }
        }
        return details;
    }

    public boolean isTalktime() {
        // A byte value of 0, or the -1 stored for an absent byte_value, counts as talktime.
        return getByteValue() <= 0;
    }

    @Override
    public int getIcon(Context context) {
        // Mirrors getTransactionTitle: FAILED and UNKNOWN share the error icon.
        switch (getStatus()) {
            case PENDING:
                return R.drawable.ic_clock_grey_24dp;
            case SUCCESS:
                return R.drawable.ic_check_circle_green_24dp;
            default:
                return R.drawable.ic_error_red_24dp;
        }
    }

    /**
     * Returns null when airtime_id, product_code, topup_cost or topup_currency is missing, or when
     * both talktime_value and byte_value are missing. A non-numeric topup_cost or talktime_value
     * string makes the BigDecimal constructor throw NumberFormatException rather than return null.
     */
    public static TopupRecord fromMap(Map<String, ?> params) {
        String airtimeId = MapUtil.getResponseDataItem(params, String.class, "airtime_id");
        String userId = MapUtil.getResponseDataItem(params, String.class, "user_id");
        String productCode = MapUtil.getResponseDataItem(params, String.class, "product_code");
        TopupRecord.TopupStatus status = TopupRecord.TopupStatus.fromString(MapUtil.getResponseDataItem(params, String.class, "status"));
        String sourceApp = MapUtil.getResponseDataItem(params, String.class, "source_app");
        String phoneNumber = MapUtil.getResponseDataItem(params, String.class, "phone_number");
        Number pointValue = MapUtil.getResponseDataItem(params, Number.class, "point_value");

        if (airtimeId == null || productCode == null) {
            return null;
        }

        Long creationTime = readLong(params, "created_at");
        if (creationTime == null) {
            // A missing or unparseable created_at is replaced with the current clock time, so the
            // record still sorts as recent.
            creationTime = Clock.getInstance().getTime();
        }

        String topupCost = MapUtil.getResponseDataItem(params, String.class, "topup_cost");
        String topupCurrency = MapUtil.getResponseDataItem(params, String.class, "topup_currency");
        if (topupCost == null || topupCurrency == null) {
            return null;
        }

        BigDecimal topupCostValue = new BigDecimal(topupCost);
        String talktimeValue = MapUtil.getResponseDataItem(params, String.class, "talktime_value");
        Long byteValue = readLong(params, "byte_value");
        if (talktimeValue == null && byteValue == null) {
            return null;
        }

        // Only one of talktime and bytes needs to be present. The other takes the -1 placeholder.
        BigDecimal talktimeValueValue = new BigDecimal(talktimeValue == null ? "-1.0" : talktimeValue);
        byteValue = byteValue == null ? -1L : byteValue;
        long pointValueLong = pointValue != null ? pointValue.longValue() : -1L;

        return new TopupRecord(airtimeId, userId, productCode, status, phoneNumber, creationTime, topupCostValue,
                topupCurrency, talktimeValueValue, byteValue, sourceApp, pointValueLong);
    }

    /**
     * Reads a value that may be given either as a number or as a numeric string.
     */
    private static Long readLong(Map<String, ?> params, String key) {
        Number num = MapUtil.getResponseDataItem(params, Number.class, key);
        // The String lookup is tried only when the key does not hold a Number.
        String str = num == null ? MapUtil.getResponseDataItem(params, String.class, key) : null;
        // A Number is truncated toward zero, so 1.9 becomes 1.
        if (num != null)
            return num.longValue();
        else {
            try {
                // Only whole-number strings parse. "1.5" or "abc" yield null, as does an absent
                // key.
                return str != null ? Long.valueOf(str) : null;
            } catch (NumberFormatException ex) {
                return null;
            }
        }
    }

    /**
     * Topup status
     * <ul>
     * <li>PENDING: The topup is still being processed</li>
     * <li>FAILED: The top-up failed</li>
     * <li>SUCCESS: The top-up was successful</li>
     * <li>UNKNOWN: The top-up status is unknown</li>
     * </ul>
     */
    public enum TopupStatus {
        PENDING, FAILED, SUCCESS, UNKNOWN;

        public static TopupStatus fromString(String status) {
            if (status == null) {
                return TopupStatus.UNKNOWN;
            }

            try {
                // Matching ignores case, so "success" maps to SUCCESS. The fixed English locale
                // keeps upper-casing independent of the device locale; under Turkish, for example,
                // "pending" would otherwise gain a dotted capital I.
                return TopupStatus.valueOf(status.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                return TopupStatus.UNKNOWN;
            }
        }
    }
}
