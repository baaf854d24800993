package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.managers.ExperimentManager;

/**
 * Refreshes experiment variants, then metadata, on the default six-hour schedule.
 */
public class ExperimentRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        ExperimentManager.updateExperimentVariantsBlockingIfStale();
        ExperimentManager.updateExperimentMetadataBlockingIfStale();
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * Refreshes variants as execute does, but uses updateExperimentMetadataPeriodically for
     * metadata instead of the IfStale call.
     */
    @Override
    public void executeImmediate(Context context) {
        ExperimentManager.updateExperimentVariantsBlockingIfStale();
        ExperimentManager.updateExperimentMetadataPeriodically();
    }

    @Override
    long getPeriod() {
        // Six hours
        return 6 * 60 * 60;
    }

    @Override
    String getTag() {
        return PeriodicJobType.EXPERIMENT_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }
}
