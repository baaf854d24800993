/*
 * Updates the interests feed every six hours. Unlike the retargeting and trending jobs, it returns
 * false from shouldRunImmediately and declines an immediate run.
 */
package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.alrarel.browser.helpers.InterestsContentHelper;

import java.util.concurrent.TimeUnit;

public class InterestsContentPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        InterestsContentHelper.updateInterestsFeed();
        return 0;
    }

    @Override
    long getPeriod() {
        // Six hours converted to seconds, the same unit the other jobs' periods use.
        return TimeUnit.HOURS.toSeconds(6);
    }

    @Override
    String getTag() {
        return PeriodicJobType.INTEREST_CONTENTS_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return false;
    }

}
