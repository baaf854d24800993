package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.helpers.AppVersionHelper;
import com.alrarel.browser.helpers.FraudHelper;
import com.alrarel.browser.helpers.GcmHelper;
import com.alrarel.browser.helpers.GoogleAdIdHelper;
import com.alrarel.browser.managers.AdBlockManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.RewardsManager;
import com.alrarel.browser.managers.UserProfileManager;
import com.alrarel.browser.managers.profiling.DeviceAppsManager;
import com.alrarel.browser.managers.profiling.UserLocationEventManager;

/**
 * Daily sync of tokens, ids, rewards, versions, boosts, whitelist and profile. It is due 20 to 24
 * hours apart.
 */
public class DailyPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        // Steps run one after another, so an exception from any step stops the ones after it.
        GcmHelper.setupGcmToken();

        GoogleAdIdHelper.updateGoogleAdId(context);

        UserLocationEventManager.connectAndReport(context);

        RewardsManager.syncRewardsStateBlocking();

        // Fraud Indicators
        FraudHelper.gatherFraudIndicators();

        DeviceAppsManager.addAndReportInBackground();

        AppVersionHelper.updateMinimumVersionsBlocking();

        PointBoostManager.syncPointBoostsBlocking();
        PointBoostManager.syncRedeemedPointBoostsBlocking(0);

        AdBlockManager.updateWhitelistBlocking();

        UserProfileManager.fetchProfileFromServerBlocking();
        // Success is returned once every step has returned; no per-step result is checked.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    long getPeriod() {
        // One Day
        return 24 * 60 * 60;
    }

    @Override
    long getFlex() {
        // Four hours
        return 4 * 60 * 60;
    }

    @Override
    String getTag() {
        return PeriodicJobType.DAILY_PERIODIC_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }
}
