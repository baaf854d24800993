/*
 * Keeps ad retargeting data refreshed on a schedule. Each periodic run calls the manager's
 * periodic hook. Because the job asks to run immediately, the manager's app-start hook is also
 * invoked through executeImmediate.
 */
package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.AdRetargetingManager;

public class AdRetargetingRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        AdRetargetingManager.onPeriodicJob();
        return 0;
    }

    @Override
    long getPeriod() {
        // The period comes from ad configuration in seconds, so changing that setting retimes this
        // job.
        return AdConfigurationManager.getAdRetargetingRefreshRateSeconds();
    }

    @Override
    String getTag() {
        return PeriodicJobType.AD_RETARGETING_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }

    @Override
    public void executeImmediate(Context context) {
        AdRetargetingManager.onAppStart();
    }
}
