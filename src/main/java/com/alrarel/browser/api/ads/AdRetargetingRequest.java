package com.alrarel.browser.api.ads;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.ads.ProductAds;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;

/**
 * Fetches the product ads retargeted to this user (products they looked at).
 */
public class AdRetargetingRequest extends AuthenticatedApiRequest<AdRetargetingRequest.AdRetargetingResponse> {
    private static final String RETARGETED_ADS = "retargeted_ads";

    public AdRetargetingRequest() {
        super(AuthHelper.getSessionToken());
    }

    @Override
    protected String endpoint() {
        return "v1/get_retargeted_ads";
    }

    @Override
    protected AdRetargetingResponse parseResponse(Response response) {
        return new AdRetargetingResponse(response);
    }

    public static class AdRetargetingResponse extends JanaApiResponse {
        private ProductAds retargetedAds;

        public AdRetargetingResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            if (isSuccessful()) {
                List ads = getResponseDataItem(List.class, RETARGETED_ADS);
                if (ads != null) {
                    // ProductAds keeps only the ads that parse and have not expired.
                    retargetedAds = new ProductAds(new JSONArray(ads));
                }
            }
        }

        /**
         * Empty when the call failed or the server sent no list.
         */
        public Optional<ProductAds> getRetargetedAds() {
            return Optional.ofNullable(retargetedAds);
        }
    }
}
