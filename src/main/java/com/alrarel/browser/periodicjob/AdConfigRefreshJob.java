package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.managers.AdConfigurationManager;

/**
 * Refreshes the ad configuration on the default six-hour schedule.
 */
public class AdConfigRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        AdConfigurationManager.fetchConfigurationFromServer();
        // Always reports success, whatever the fetch outcome, so the scheduler never retries this
        // run.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * Overridden to do nothing, so no fetch happens outside the periodic schedule.
     */
    @Override
    public void executeImmediate(Context context) {
    }

    @Override
    long getPeriod() {
        // Six hours
        return 6 * 60 * 60;
    }

    @Override
    String getTag() {
        return PeriodicJobType.AD_CONFIG_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }
}
