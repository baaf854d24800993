package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.managers.PopularSitesManager;

/**
 * Refreshes popular sites every six hours. Immediate runs use the base class, which calls execute
 * directly.
 */
public class PopularSitesPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        PopularSitesManager.refreshPopularSitesBlocking();
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    long getPeriod() {
        // Six hours
        return 6 * 60 * 60;
    }

    @Override
    String getTag() {
        return PeriodicJobType.POPULAR_SITES_JOB.toString();
    }
}
