package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.alrarel.browser.managers.AdConfigurationManager;

public class AdRetargetingRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        return 0;
    }

    @Override
    long getPeriod() {
        // Period is read from ad configuration when the builder is made; since setUpdateCurrent is
        // false, a later rate change does not replace an already-scheduled task.
        return AdConfigurationManager.getAdRetargetingRefreshRateSeconds();
    }

    @Override
    String getTag() {
        return "AD_RETARGETING_REFRESH_JOB"; // no PeriodicJobType constant: never scheduled
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }

    @Override
    public void executeImmediate(Context context) {

    }
}
