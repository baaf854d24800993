/*
 * Refreshes the ad-free site list on the network thread by fetching it as JSON, saving it in
 * shared preferences under "ad_free_sites_list_json", and then having the AdController singleton
 * reload its whitelist host names.
 */
package com.alrarel.browser.helpers;

import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.api.ads.AdFreeSitesRequest;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.SharedPrefs;

public class AdFreeSitesHelper {
    private static final String TAG = AdFreeSitesHelper.class.getSimpleName();

    public static void updateAdFreeHostNames() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                //update whitelisted sites
                AdFreeSitesRequest afsreq = new AdFreeSitesRequest();
                String jsonListStr = afsreq.getAdFreeWebsitesJson();
                // A null response keeps whatever JSON was stored before, and the whitelist reload
                // below still runs in both cases.
                if (jsonListStr != null)
                    SharedPrefs.putString("ad_free_sites_list_json", jsonListStr);

                AdController adController = AdController.getInstance();
                adController.loadWhitelistHostNames();
            }
        });
    }
}
