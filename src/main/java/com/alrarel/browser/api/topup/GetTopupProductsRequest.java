/*
 * Fetches the top-up products available for a phone number, along with operator details and
 * whether the user has topped up before. This is a signed request carrying the screen density and
 * number. Unlike the other response types here, `GetTopupProductsResponse` reads every field
 * directly in its constructor, right after the base constructor returns. It marks the reply
 * unsuccessful when the product list is absent.
 */
package com.alrarel.browser.api.topup;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.alrarel.browser.utilities.DpiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetTopupProductsRequest extends SignedJanaApiRequest<GetTopupProductsRequest.GetTopupProductsResponse> {
    private static final String SCREEN_DENSITY = "screen_density";
    private static final String PHONE_NUMBER = "phone_number";

    private static final String MOBILE_BRAND = "mobile_brand";
    private static final String PRODUCTS = "products";
    private static final String OPERATOR_LOGO = "operator_logo";
    private static final String HAS_USER_TOPPED_UP = "has_user_topped_up";

    public GetTopupProductsRequest(String phoneNumber) {
        // The screen density is sent alongside the number, presumably so that any image assets in
        // the reply can match the device's screen.
        addArg(SCREEN_DENSITY, DpiUtil.getScreenDensity());
        addArg(PHONE_NUMBER, phoneNumber);
    }

    @Override
    protected String endpoint() {
        return "v1/topup/get_products";
    }

    @Override
    protected GetTopupProductsResponse parseResponse(Response response) {
        return new GetTopupProductsResponse(response);
    }

    public static class GetTopupProductsResponse extends JanaApiResponse {

        private String phoneNumber;
        private String mobileBrand;
        private String operatorLogo;
        private boolean hasUserToppedUp;
        /**
         * The list is initialized at declaration, so `getProducts` returns an empty list rather
         * than null when the reply has no products.
         */
        private List<TopupProduct> products = new ArrayList<>();

        public GetTopupProductsResponse(Response response) {
            super(response);
            // The phone number is read back from the reply under the same key that was sent,
            // rather than copied from the request argument.
            phoneNumber = getResponseDataItem(String.class, GetTopupProductsRequest.PHONE_NUMBER);
            mobileBrand = getResponseDataItem(String.class, MOBILE_BRAND);
            operatorLogo = getResponseDataItem(String.class, OPERATOR_LOGO);
            // When the flag is missing from the reply, it defaults to true, so the user is treated
            // as having topped up before.
            hasUserToppedUp = getResponseDataItem(Boolean.class, HAS_USER_TOPPED_UP, true);

            List<Map> rawProducts = getResponseDataItem(List.class, PRODUCTS);
            // A missing "products" list alone marks the reply unsuccessful. The other fields read
            // above may still be null without affecting success.
            if (rawProducts == null) {
                setSuccessful(false);
            } else {
                for (Map m : rawProducts) {
                    // Each raw map is converted in order, and every result of `fromMap` is added
                    // to the list as returned.
                    products.add(TopupProduct.fromMap(m));
                }
            }
        }

        public String getMobileBrand() {
            return mobileBrand;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public List<TopupProduct> getProducts() {
            return products;
        }

        public String getOperatorLogo() {
            return operatorLogo;
        }

        public boolean hasUserToppedUp() {
            return hasUserToppedUp;
        }
    }
}
