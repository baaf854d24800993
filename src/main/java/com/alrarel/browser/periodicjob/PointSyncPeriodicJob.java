package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.managers.PointsManager;

/**
 * Syncs points every 12 hours. The six-hour flex makes each run due 6 to 12 hours after the
 * previous one.
 */
public class PointSyncPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        PointsManager.syncPointsBlocking();
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    long getFlex() {
        // Six hours
        return 6 * 60 * 60;
    }

    @Override
    long getPeriod() {
        // 12 hours
        return 12 * 60 * 60;
    }

    @Override
    String getTag() {
        return PeriodicJobType.POINT_SYNC_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }
}
