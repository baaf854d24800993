/*
 * Turns the string fields of a received push-message bundle into a product ad when constructed,
 * counting the receipt. Later, invoke counts the invocation and passes that ad to the shared
 * retargeting manager, unless the manager's ads already hold the same product id.
 */
package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.AdRetargetingManager;
import com.alrarel.browser.models.ads.ProductAd;
import com.alrarel.browser.models.ads.ProductAds;

public class RetargetingGcmMessage extends RichGcmMessage {

    public static final String EVENT_ID = "retargeting_ad_update";

    private static final String TAG = RetargetingGcmMessage.class.getSimpleName();

    private static final String PRODUCT_NAME = "product_name";
    private static final String PID = "pid";
    private static final String PRODUCT_URL = "product_url";
    private static final String PRICE_AMOUNT = "price-amount";
    private static final String PRICE_CURRENCY = "price-currency";
    private static final String IMAGES_200X200 = "images-200x200";
    private static final String IMAGES_400X400 = "images-400x400";
    private static final String TTL = "ttl";

    private ProductAd productAd = null;

    public RetargetingGcmMessage(Bundle data) {
        super(data);

        CounterClient.count(TrackingStrings.RETARGETING, TrackingStrings.GCM_RECEIVED);

        String product_name = data.getString(PRODUCT_NAME);
        String product_url = data.getString(PRODUCT_URL);
        // The defaults of "0.0" and "0" apply only when a key is absent; a present but non-numeric
        // value makes the constructor throw NumberFormatException, so no message object is
        // created.
        double price_amount = Double.parseDouble(data.getString(PRICE_AMOUNT, "0.0"));
        String price_currency = data.getString(PRICE_CURRENCY);
        String images_200x200 = data.getString(IMAGES_200X200);
        String images_400x400 = data.getString(IMAGES_400X400);
        String pid = data.getString(PID);

        String ttlString = data.getString(TTL, "0");
        int ttl = Integer.parseInt(ttlString);

        this.productAd = new ProductAd(product_name, product_url, pid, images_200x200, images_400x400, price_amount, price_currency, ttl);
    }

    @Override
    public void invoke(Context context) {
        CounterClient.count(TrackingStrings.RETARGETING, TrackingStrings.GCM_INVOKED);

        if (this.productAd != null) {
            AdRetargetingManager adRetargetingManager = AdRetargetingManager.getInstance();
            ProductAds productAds = adRetargetingManager.getProductAds();
            // Ads are matched by product id alone, so a repeated message for a product already
            // held leaves the stored ad untouched, even if its price or ttl differ.
            if (!productAds.containsAd(this.productAd.getProductId())) {
                adRetargetingManager.setProductAdFromGcm(this.productAd);
            }
        }
    }
}
