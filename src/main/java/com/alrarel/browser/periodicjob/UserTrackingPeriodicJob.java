package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;

public class UserTrackingPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        ApiClient.trackInstall();

        // Install is tracked on every run; device, network and app version data are sent only for
        // registered users.
        if (RegistrationHelper.isRegistered()) {
            ApiClient.trackDeviceData();

            ApiClient.trackNetworkData();

            ApiClient.trackAppVersion();
        }

        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * Two days with a six-hour flex makes runs due 42 to 48 hours apart.
     */
    @Override
    long getPeriod() {
        // Two days
        return 2 * 24 * 60 * 60;
    }

    @Override
    long getFlex() {
        // Six hours
        return 6 * 60 * 60;
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }

    @Override
    String getTag() {
        return PeriodicJobType.USER_TRACKING_JOB.toString();
    }
}
