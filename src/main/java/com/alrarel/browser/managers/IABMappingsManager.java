/*
 * On app start, when the browser_send_iab_categories_ff experiment is in variant 1, fetches a
 * string-to-string mapping table on the network thread. Each pair is recorded in the local IAB
 * mappings database, but only for a registered user and only when the response is successful.
 */
package com.alrarel.browser.managers;

import com.alrarel.browser.api.iab.IABMappingsRequest;
import com.alrarel.browser.database.iab_mappings.IABMappingsDatabase;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;

import java.util.Map;

import org.chromium.base.ContextUtils;

public class IABMappingsManager {

    public static final String TAG = IABMappingsManager.class.getSimpleName();

    public static void onAppStart() {
        if (isIABCategoryFFActive()) {
            ThreadManager.runOnNetworkThread(new Runnable() {
                @Override
                public void run() {
                    fetchAndStoreMappingsBlocking();
                }
            });
        }
    }

    public static boolean isIABCategoryFFActive() {
        // The one-argument variant lookup also tracks this check as an experiment exposure.
        return ExperimentManager.getExperimentVariant("browser_send_iab_categories_ff") == 1;
    }

    private static void fetchAndStoreMappingsBlocking() {
        if (RegistrationHelper.isRegistered()) {
            IABMappingsRequest.IABMappingsResponse response = ApiClient.doUnauthenticatedRequest(new IABMappingsRequest()).getResponse();
            IABMappingsDatabase db = IABMappingsDatabase.getInstance(ContextUtils.getApplicationContext());
            // An unsuccessful response leaves the stored mappings untouched.
            if (response.isSuccessful()) {
                for (Map.Entry<String, String> e : response.mappings.entrySet()) {
                    db.recordMappingBlocking(e.getKey(), e.getValue());
                }
            }
        }
    }

}
