package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.Task;
import com.alrarel.browser.managers.HprofManager;

/**
 * Uploads pending heap dumps once a day. It runs only while charging and on an unmetered network,
 * which keeps uploads off mobile data and battery.
 */
public class HprofUploadPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        HprofManager.uploadPendingHeapDumps();
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    int getRequiredNetwork() {
        return Task.NETWORK_STATE_UNMETERED;
    }

    @Override
    boolean requiresCharging() {
        return true;
    }

    @Override
    long getPeriod() {
        // One day
        return 24 * 60 * 60;
    }

    @Override
    String getTag() {
        return PeriodicJobType.HPROF_UPLOAD_PERIODIC_JOB.toString();
    }
}
