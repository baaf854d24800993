/*
 * Reloads trending searches on a schedule and asks to run immediately. It overrides neither period
 * nor flex, so both are inherited from the base job.
 */
package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.alrarel.browser.managers.TrendingSearchManager;

public class TrendingSearchRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        TrendingSearchManager.loadTrendingSearches();
        return 0;
    }

    @Override
    String getTag() {
        return PeriodicJobType.TRENDING_SEARCH_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }

}
