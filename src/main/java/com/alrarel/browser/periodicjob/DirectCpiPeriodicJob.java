/*
 * Requests the CPI list from the direct ad network every six hours, with a thirty-minute flex
 * window, both given in seconds.
 */
package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.alrarel.browser.ads.networks.DirectNetwork;

import org.chromium.base.ContextUtils;

import java.util.concurrent.TimeUnit;

public class DirectCpiPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        // The application context is used for both the singleton lookup and the request, so the
        // context passed to execute is ignored.
        DirectNetwork.getInstance(ContextUtils.getApplicationContext())
                .requestCpiListFromServer(ContextUtils.getApplicationContext());
        return 0;
    }

    @Override
    String getTag() {
        return PeriodicJobType.DIRECT_CPI_PERIODIC_JOB.toString();
    }

    @Override
    long getPeriod() {
        return TimeUnit.HOURS.toSeconds(6);
    }

    @Override
    long getFlex() {
        return TimeUnit.MINUTES.toSeconds(30);
    }
}
