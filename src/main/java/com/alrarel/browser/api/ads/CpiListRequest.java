package com.alrarel.browser.api.ads;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.MapUtil;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.ads.CpiAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Fetches the app-install (CPI) ads to show directly, each with its placement (banner, homepage
 * or appwall).
 */
public class CpiListRequest extends AuthenticatedApiRequest<CpiListRequest.CpiListResponse> {
    private static final String CPI_ADS = "cpi_ads";
    private static final String APP_NAME = "app_name";
    private static final String PLAYSTORE_LINK = "playstore_link";
    private static final String PACKAGE_ID = "package_id";
    private static final String ICON_URL = "icon_url";
    private static final String ADDITIONAL_IMAGE_URL = "additional_image_url";
    private static final String COST = "cost";
    private static final String RATING = "rating";
    private static final String TRACKING_LINK = "tracking_link";
    private static final String PLACEMENT = "placement";

    public CpiListRequest() {
        super(AuthHelper.getSessionToken());
    }

    @Override
    protected String endpoint() {
        return "v1/get_cpi_list";
    }

    @Override
    protected CpiListResponse parseResponse(Response response) {
        return new CpiListResponse(response);
    }

    public static class CpiListResponse extends JanaApiResponse {
        private List<CpiAd> cpiAdList;

        public CpiListResponse(Response response) {
            super(response);
        }

        /**
         * The list stays null when the call failed or the server sent no list.
         */
        @Override
        protected void parseExtra() {
            if (!isSuccessful()) {
                return;
            }
            List<Map> cpiAds = getResponseDataItem(List.class, CPI_ADS);
            if (cpiAds == null) {
                return;
            }
            cpiAdList = new ArrayList<>();
            for (Map ad : cpiAds) {
                cpiAdList.add(new CpiAd(
                        MapUtil.getResponseDataItem(ad, String.class, APP_NAME),
                        MapUtil.getResponseDataItem(ad, String.class, PLAYSTORE_LINK),
                        MapUtil.getResponseDataItem(ad, String.class, PACKAGE_ID),
                        MapUtil.getResponseDataItem(ad, String.class, ICON_URL),
                        MapUtil.getResponseDataItem(ad, String.class, ADDITIONAL_IMAGE_URL),
                        MapUtil.getResponseDataItem(ad, String.class, COST),
                        MapUtil.getResponseDataItem(ad, String.class, RATING),
                        MapUtil.getResponseDataItem(ad, String.class, TRACKING_LINK),
                        MapUtil.getResponseDataItem(ad, String.class, PLACEMENT)));
            }
        }

        public List<CpiAd> getCpiAdList() {
            return cpiAdList;
        }
    }
}
