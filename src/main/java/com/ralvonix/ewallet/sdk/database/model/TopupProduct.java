/*
 * Represents one purchasable topup plan. It is built from an API response map by fromMap or
 * restored from a Parcel, and it turns its plan type and validity into string resources for
 * display. fromMap reads the nested value, data and validity maps and returns null when a required
 * part is missing. It fills an absent discount with 0 and absent bytes or validity with -1.
 * fromMap never sets the mobile brand, so callers set it afterwards with setMobileBrand. The
 * enabled flag is separate state, set from a Balance or directly, and is left out of parceling,
 * equals and hashCode.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

/**
 * Model class for a topup product
 */
public class TopupProduct implements Parcelable {
    /**
     * Operator code. It is null when the product came from fromMap or the nine-argument
     * constructor, until setMobileBrand is called.
     */
    private String mobileBrand;
    private String productId;
    private double value;
    private double discount;
    private String currency;
    /**
     * Data amount in bytes, or -1 when the response gave no bytes value.
     */
    private long bytes;
    /**
     * Validity length in milliseconds, or -1 when the response gave no millis value.
     */
    private long validityMillis;
    /**
     * Plan type string; isTalktime and getPlanResource both treat a blank value as talktime.
     */
    private String planType;
    private String productDetails;
    private String recommended;

    /**
     * Leaves mobileBrand null; fromMap uses this form.
     */
    public TopupProduct(String productId, double value, double discount, String currency, long bytes,
                        long validityMillis, String planType, String productDetails, String recommended) {
        this(null, productId, value, discount, currency, bytes, validityMillis, planType, productDetails, recommended);
    }

    /**
     * Sets discount to 0 and recommended to null.
     */
    public TopupProduct(String mobileBrand, String productId, double value, String currency, long bytes,
                        long validityMillis, String planType, String productDetails) {
        this(mobileBrand, productId, value, 0, currency, bytes, validityMillis, planType, productDetails, null);
    }

    public TopupProduct(String mobileBrand, String productId, double value, double discount, String currency, long bytes,
                        long validityMillis, String planType, String productDetails, String recommended) {
        this.mobileBrand = mobileBrand;
        this.productId = productId;
        this.value = value;
        this.discount = discount;
        this.currency = currency;
        this.bytes = bytes;
        this.validityMillis = validityMillis;
        this.planType = planType;
        this.productDetails = productDetails;
        this.recommended = recommended;
    }

    /**
     * Returns null unless the value, data and validity maps, product_id and value.amount are all
     * present; the other fields are optional. For example, a response lacking data.bytes still
     * yields a product, with bytes set to -1.
     */
    public static TopupProduct fromMap(Map<String, ?> responseData) {
        Map value = MapUtil.getResponseDataItem(responseData, Map.class, "value");
        Map data = MapUtil.getResponseDataItem(responseData, Map.class, "data");
        Map validity = MapUtil.getResponseDataItem(responseData, Map.class, "validity");
        if (validity == null || data == null || value == null) {
            return null;
        }
        String productId = MapUtil.getResponseDataItem(responseData, String.class, "product_id");
        if (productId == null) {
            return null;
        }

        Number amount = MapUtil.getResponseDataItem(value, Number.class, "amount");
        if (amount == null) {
            return null;
        }
        String currency = MapUtil.getResponseDataItem(value, String.class, "currency_code");
        // Discount is read from the top level of the response, not from inside the value map, and
        // defaults to 0 when absent.
        Number discount = MapUtil.getResponseDataItem(responseData, Number.class, "discount");
        if (discount == null) {
            discount = 0;
        }
        Number bytes = MapUtil.getResponseDataItem(data, Number.class, "bytes");
        String planType = MapUtil.getResponseDataItem(responseData, String.class, "plan_type");

        long validBytes = bytes == null ? -1 : bytes.longValue();
        Number millis = MapUtil.getResponseDataItem(validity, Number.class, "millis");
        long validMillis = millis == null ? -1 : millis.longValue();
        String productDetails = MapUtil.getResponseDataItem(responseData, String.class, "product_details");
        String recommended = MapUtil.getResponseDataItem(responseData, String.class, "recommended");
        return new TopupProduct(productId, amount.doubleValue(), discount.doubleValue(), currency, validBytes,
                validMillis, planType, productDetails, recommended);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * @return The amount to be paid for this product
     */
    public double getValue() {
        return value;
    }

    /**
     * The amount of discount given on this product
     *
     * @return the discount to apply
     */
    public double getDiscount() {
        return discount;
    }

    /**
     * @return the currency code for pricing for this product
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return The amount of data given for this product
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * @return The duration the data will last for validity
     */
    public long getValidityMillis() {
        return validityMillis;
    }

    /**
     * @return The plan type.  eg "talktime, 2GPlan"
     */
    public String getPlanType() {
        return planType;
    }

    /**
     * @return The mobile network operator code for this product
     */
    public String getMobileBrand() {
        return mobileBrand;
    }

    /**
     * @return The description of this product
     */
    public String getProductDetails() {
        // Null details come back as an empty string, so hasDetails, equals and hashCode treat null
        // and empty details alike.
        return productDetails == null ? "" : productDetails;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    /**
     * True for a blank plan type as well as for exactly "talktime"; the string comparison is
     * case-sensitive.
     */
    public boolean isTalktime() {
        return FormatUtil.isBlank(getPlanType()) || "talktime".equals(getPlanType());
    }

    public boolean hasDetails() {
        return !FormatUtil.isBlank(getProductDetails());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRecommended() {
        return recommended;
    }

    /**
     * Field order here must match the read order in the Parcel constructor, which feeds the
     * ten-argument constructor. enabled is not written, so a restored product has enabled false
     * until it is set again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mobileBrand);
        dest.writeString(this.productId);
        dest.writeDouble(this.value);
        dest.writeDouble(this.discount);
        dest.writeString(this.currency);
        dest.writeLong(this.bytes);
        dest.writeLong(this.validityMillis);
        dest.writeString(this.planType);
        dest.writeString(this.productDetails);
        dest.writeString(this.recommended);
    }

    public TopupProduct(Parcel in) {
        this(in.readString(), in.readString(), in.readDouble(), in.readDouble(), in.readString(), in.readLong(),
                in.readLong(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<TopupProduct> CREATOR = new Creator<TopupProduct>() {
        @Override
        public TopupProduct createFromParcel(Parcel source) {
            return new TopupProduct(source);
        }

        @Override
        public TopupProduct[] newArray(int size) {
            return new TopupProduct[size];
        }
    };

    /**
     * Maps known plan types to their label resources. A blank type falls back to talktime, and any
     * other unrecognised type, such as "5GPlan", falls back to the generic data label.
     */
    public int getPlanResource() {
        if (FormatUtil.isBlank(getPlanType())) {
            return R.string.plan_talktime;
        }

        switch (getPlanType()) {
            case "talktime":
                return R.string.plan_talktime;
            case "2GPlan":
                return R.string.plan_2g;
            case "3GPlan":
                return R.string.plan_3g;
            case "4GPlan":
                return R.string.plan_4g;
            default:
                return R.string.plan_data;
        }
    }

    public String getValidityString(Context context) {
        return getValidityString(context.getResources());
    }

    public String getValidityString(Resources resources) {
        // 86400000 is the number of milliseconds in a day. Integer division truncates, so
        // 216000000 (2.5 days) gives 2, and the -1 used for a missing validity gives 0.
        long days = getValidityMillis() / 86400000;
        // The day count both selects the plural form and fills the format argument.
        return resources.getQuantityString(R.plurals.valid_for_plural_days, (int) days, (int) days);
    }

    /**
     * No constructor and not fromMap set this; callers set it through setEnabledFromBalance or
     * setEnabled.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabledFromBalance(Balance balance) {
        // Enabled when the price does not exceed the balance. BigDecimal.compareTo ignores scale,
        // so a value of 10.0 against a balance of 10.00 compares as 0 and enables the product.
        enabled = BigDecimal.valueOf(getValue()).compareTo(balance.getBalance()) <= 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object same) {
        boolean ret = false;
        if (same instanceof TopupProduct) {
            TopupProduct prod = (TopupProduct) same;
            // Compares brand, id, value, currency, bytes, validity, plan type, details and
            // recommended; discount and enabled take no part.
            ret = FormatUtil.equal(getMobileBrand(), prod.getMobileBrand())
                    && FormatUtil.equal(getProductId(), prod.getProductId())
                    && getValue() == prod.getValue()
                    && FormatUtil.equal(getCurrency(), prod.getCurrency())
                    && getBytes() == prod.getBytes()
                    && getValidityMillis() == prod.getValidityMillis()
                    && FormatUtil.equal(getPlanType(), prod.getPlanType())
                    && FormatUtil.equal(getProductDetails(), prod.getProductDetails())
                    && FormatUtil.equal(getRecommended(), prod.getRecommended());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine values that equals compares.
        return Objects.hash(getMobileBrand(), getProductId(), getValue(), getCurrency(), getBytes(), getValidityMillis(),
                getPlanType(), getProductDetails(), getRecommended());
    }
}
