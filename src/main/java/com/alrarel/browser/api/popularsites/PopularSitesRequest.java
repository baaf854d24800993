/*
 * Requests popular sites for a country and language, sending the screen density along, from a
 * signed endpoint. The response turns each entry of the "popular_sites" list into a
 * WebsiteResource tagged with the Jana source and the current clock time. When the macro helper
 * allows it, static macros in each site URL are filled in before the site is stored.
 */
package com.alrarel.browser.api.popularsites;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.MapUtil;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.utilities.DpiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class PopularSitesRequest extends SignedJanaApiRequest<PopularSitesRequest.PopularSitesResponse>{

    private static final String POPULAR_SITES = "popular_sites";
    private static final String NAME = "name";
    private static final String URL = "url";
    private static final String ICON = "icon";
    private static final String COUNTRY = "country";
    private static final String LANGUAGE = "language";
    private static final String DENSITY = "density";

    /**
     * The arguments are set at construction and cannot be changed later. Density comes from the
     * device, so callers supply only country and language.
     */
    public PopularSitesRequest(String country, String languageIso) {
        this.addArg(COUNTRY, country);
        this.addArg(LANGUAGE, languageIso);
        this.addArg(DENSITY, DpiUtil.getScreenDensity());
    }

    @Override
    protected String endpoint() { return "v1/get_popular_sites"; }

    @Override
    public PopularSitesResponse parseResponse(Response response) { return new PopularSitesResponse(response); }

    public static class PopularSitesResponse extends JanaApiResponse {
        private List<WebsiteResource> popularSites;

        public PopularSitesResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The list is created before the null check, so a reply without "popular_sites" leaves
            // an empty list rather than null.
            popularSites = new ArrayList<WebsiteResource>();
            ArrayList<HashMap<String, Object>> responseData = (ArrayList<HashMap<String, Object>>) getResponseDataItem(ArrayList.class, POPULAR_SITES);
            if (responseData != null) {
                // The macro decision is read once, so every site in one response gets the same
                // treatment.
                boolean shouldSubstituteMacros = MacroHelper.shouldSubstituteMacros();
                for (int i = 0; i < responseData.size(); i++) {
                    HashMap<String, Object> site = responseData.get(i);
                    // The clock is read once per site, so the timestamps within one response can
                    // differ slightly.
                    WebsiteResource popularSite = new WebsiteResource(
                            MapUtil.getResponseDataItem(site, String.class, NAME),
                            MapUtil.getResponseDataItem(site, String.class, URL),
                            MapUtil.getResponseDataItem(site, String.class, ICON),
                            Clock.getInstance().getTime(), WebsiteResource.SOURCE_JANA);
                    // Only the URL is rewritten. The name and icon are kept exactly as the server
                    // sent them.
                    if (shouldSubstituteMacros) {
                        popularSite.setWebsiteUrl(
                                MacroHelper.populateStaticMacros(popularSite.getWebsiteUrl())
                        );
                    }
                    popularSites.add(popularSite);
                }
            }
        }

        public List<WebsiteResource> getPopularSites() {
            return popularSites;
        }
    }
}
