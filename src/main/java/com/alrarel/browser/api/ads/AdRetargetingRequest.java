package com.alrarel.browser.api.ads;

import com.alrarel.browser.models.ads.ProductAds;
import com.alrarel.browser.utilities.Optional;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

import org.json.JSONArray;

/**
 * Fetches the product ads retargeted at this user.
 */
public class AdRetargetingRequest extends SignedJanaApiRequest<AdRetargetingRequest.AdRetargetingResponse> {

    @Override protected String endpoint() {
        return "v1/get_retargeted_ads";
    }

    @Override public AdRetargetingResponse parseResponse(Response response) {
        return new AdRetargetingResponse(response);
    }

    public static class AdRetargetingResponse extends JanaApiResponse {

        private static final String RETARGETED_ADS_KEY = "retargeted_ads";

        // no initializer: parseExtra runs inside the super constructor, before initializers
        private ProductAds retargetedAds;

        public AdRetargetingResponse(Response response) {
            super(response);
        }

        /**
         * Empty when the request failed or the answer has no "retargeted_ads" array.
         */
        @Override
        protected void parseExtra() {
            if (isSuccessful() && rawResponseData != null) {
                JSONArray ads = rawResponseData.optJSONArray(RETARGETED_ADS_KEY);
                if (ads != null) {
                    retargetedAds = new ProductAds(ads);
                }
            }
        }

        public Optional<ProductAds> getRetargetedAds() {
            return Optional.ofNullable(retargetedAds);
        }
    }
}
