package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.managers.PopularVideosManager;

public class PopularVideosRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        PopularVideosManager.getInstance().reload(false);
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * Does nothing, and shouldRunImmediately is false, so videos reload only on the periodic
     * schedule.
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
        return PeriodicJobType.POPULAR_VIDEOS_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return false;
    }
}
