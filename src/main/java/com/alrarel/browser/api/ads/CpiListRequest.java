package com.alrarel.browser.api.ads;

import com.alrarel.browser.models.ads.CpiAd;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the direct CPI (install) ads the server currently runs, for every placement.
 */
public class CpiListRequest extends SignedJanaApiRequest<CpiListRequest.CpiListResponse> {

    @Override protected String endpoint() {
        return "v1/get_cpi_list";
    }

    @Override public CpiListResponse parseResponse(Response response) {
        return new CpiListResponse(response);
    }

    public static class CpiListResponse extends JanaApiResponse {

        private static final String CPI_ADS_KEY = "cpi_ads";

        private List<CpiAd> cpiAdList;

        public CpiListResponse(Response response) {
            super(response);
        }

        /**
         * The list stays null when the request failed or the answer has no "cpi_ads" array;
         * entries that are not objects are skipped.
         */
        @Override
        protected void parseExtra() {
            if (isSuccessful() && rawResponseData != null) {
                JSONArray ads = rawResponseData.optJSONArray(CPI_ADS_KEY);
                if (ads != null) {
                    cpiAdList = new ArrayList<>();
                    for (int i = 0; i < ads.length(); i++) {
                        JSONObject ad = ads.optJSONObject(i);
                        if (ad != null) {
                            cpiAdList.add(new CpiAd(ad.optString("app_name"), ad.optString("playstore_link"),
                                    ad.optString("package_id"), ad.optString("icon_url"),
                                    ad.optString("additional_image_url"), ad.optString("cost"),
                                    ad.optString("rating"), ad.optString("tracking_link"),
                                    ad.optString("placement")));
                        }
                    }
                }
            }
        }

        public List<CpiAd> getCpiAdList() {
            return cpiAdList;
        }
    }
}
