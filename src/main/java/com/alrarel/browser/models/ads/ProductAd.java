/*
 * Holds one product advertisement and converts it to and from a JSON object whose price and images
 * parts are nested objects keyed by the constants below. The JSON constructor does not throw on
 * bad input; it records the outcome in wasParsedCorrectly and reports the exception through
 * FabricHelper, so callers check that flag before trusting the getters. toJson writes the same
 * keys the JSON constructor reads, including ttl_seconds and time_received, so an ad saved and
 * restored keeps its expiry clock. isExpired compares the current epoch second with timeReceived
 * plus ttlSeconds.
 */
package com.alrarel.browser.models.ads;

import android.net.Uri;

import com.alrarel.browser.helpers.FabricHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAd {

    private static final String PRODUCT_URL = "product_url";
    private static final String PID_FIELD = "pid";
    private static final String NAME_FIELD = "product_name";
    private static final String PRICE_FIELD = "price";
    private static final String IMAGES_FIELD = "images";
    private static final String CURRENCY_FIELD = "currency";
    private static final String AMOUNT_FIELD = "amount";
    private static final String SMALL_IMAGE_FIELD = "200x200";
    private static final String MEDIUM_IMAGE_FIELD = "400x400";
    private static final String TTL_SECONDS_FIELD = "ttl_seconds";
    private static final String TIME_RECEIVED_FIELD = "time_received";
    private String productName;
    private String currency;
    private double amount;
    private String productId;
    private Uri smallImage;
    private Uri mediumImage;
    private Uri productUrl;
    /**
     * False after a JSONException in the JSON constructor, even if some fields were already
     * assigned; true otherwise.
     */
    private boolean wasParsedCorrectly;
    /**
     * Gate for isExpired: while false the ad never expires, whatever ttlSeconds holds.
     */
    private boolean isFromGcm = false;
    private int ttlSeconds;
    /**
     * Epoch seconds truncated to int, the same unit isExpired uses for the current time.
     */
    private int timeReceived;

    /**
     * Ads built this way can expire, because this constructor sets isFromGcm; the JSON constructor
     * restores it from time_received. A null price throws NullPointerException when it is unboxed into amount.
     */
    public ProductAd(String productName, String productUrl, String productId, String smallImage,
                     String mediumImage, Double price, String currency, int ttlSeconds) {
        this.smallImage = Uri.parse(smallImage);
        this.mediumImage = Uri.parse(mediumImage);
        this.productName = productName;
        this.productUrl = Uri.parse(productUrl);
        this.currency = currency;
        this.amount = price;
        this.productId = productId;
        this.isFromGcm = true;
        this.wasParsedCorrectly = true;
        this.ttlSeconds = ttlSeconds;
        // Stamps arrival as the current epoch second, which starts the ttlSeconds countdown now.
        this.timeReceived = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Reads ttl_seconds and time_received when present, and sets isFromGcm when time_received is
     * non-zero. Without them both stay at 0, and isExpired() always returns false for it.
     */
    public ProductAd(JSONObject jsonObject) {
        try {
            this.productName = jsonObject.getString(NAME_FIELD);
            this.productId = jsonObject.getString(PID_FIELD);
            this.productUrl = Uri.parse(jsonObject.getString(PRODUCT_URL));
            JSONObject price = jsonObject.getJSONObject(PRICE_FIELD);
            JSONObject images = jsonObject.getJSONObject(IMAGES_FIELD);
            this.currency = price.getString(CURRENCY_FIELD);
            this.amount = price.getDouble(AMOUNT_FIELD);
            this.smallImage = Uri.parse(images.getString(SMALL_IMAGE_FIELD));
            this.mediumImage = Uri.parse(images.getString(MEDIUM_IMAGE_FIELD));
            this.ttlSeconds = jsonObject.optInt(TTL_SECONDS_FIELD);
            this.timeReceived = jsonObject.optInt(TIME_RECEIVED_FIELD);
            // A missing or zero time_received reads as 0 here and leaves the ad non-expiring.
            this.isFromGcm = timeReceived != 0;
            this.wasParsedCorrectly = true;
        } catch (JSONException e) {
            // Fields read before the failing key keep their values and later ones stay null or 0;
            // wasParsedCorrectly is the only signal of this.
            this.wasParsedCorrectly = false;
            FabricHelper.logException(e);
        }
    }

    /**
     * Maps the ad's provider string to a numeric source code: the one string getProvider returns
     * gives 5 and any other gives 0, so with the current getProvider every ad yields 5.
     */
    public static int getSource(ProductAd ad) {
        switch(ad.getProvider()) {
            case "flipkart":
                return 5;
        }
        return 0;
    }

    public boolean isExpired(){
        // Example: timeReceived 1000 and ttlSeconds 3600 give false at second 4600, because 3600
        // is not greater than 3600, and true at 4601; the strict comparison keeps the ad live for
        // the full ttl.
        return isFromGcm && ((int) (System.currentTimeMillis() / 1000)) - timeReceived > ttlSeconds;
    }

    public Uri getSmallImage() {
        return smallImage;
    }

    public Uri getMediumImage() {
        return mediumImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public Uri getProductUrl() {
        return productUrl;
    }

    public String getProvider() {
        return "flipkart";
    }

    public boolean wasParsedCorrectly() {
        return wasParsedCorrectly;
    }

    public int getTtlSeconds() {
        return ttlSeconds;
    }

    public int getTimeReceived() {
        return timeReceived;
    }

    /**
     * Returns null instead of a partial object if any put fails, after logging the exception.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(NAME_FIELD, productName);
            jsonObject.put(PID_FIELD, productId);
            jsonObject.put(PRODUCT_URL, productUrl.toString());
            JSONObject price = new JSONObject();
            price.put(CURRENCY_FIELD, currency);
            price.put(AMOUNT_FIELD, amount);
            jsonObject.put(PRICE_FIELD, price);
            JSONObject images = new JSONObject();
            images.put(SMALL_IMAGE_FIELD, smallImage);
            images.put(MEDIUM_IMAGE_FIELD, mediumImage);
            jsonObject.put(IMAGES_FIELD, images);
            jsonObject.put(TTL_SECONDS_FIELD, ttlSeconds);
            jsonObject.put(TIME_RECEIVED_FIELD, timeReceived);
        } catch (JSONException e) {
            FabricHelper.logException(e);
            return null;
        }

        return jsonObject;
    }
}
