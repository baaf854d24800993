package com.alrarel.browser.periodicjob;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.chromium.base.Log;

/**
 * Maps each job tag to its class. The constant name is the tag string, so renaming a constant
 * changes the tag of the scheduled task.
 */
public enum PeriodicJobType {

    AD_CONFIG_REFRESH_JOB(AdConfigRefreshJob.class),
    AD_RETARGETING_REFRESH_JOB(AdRetargetingRefreshJob.class),
    DAILY_PERIODIC_JOB(DailyPeriodicJob.class),
    DIRECT_CPI_PERIODIC_JOB(DirectCpiPeriodicJob.class),
    EXPERIMENT_REFRESH_JOB(ExperimentRefreshJob.class),
    HPROF_UPLOAD_PERIODIC_JOB(HprofUploadPeriodicJob.class),
    INTEREST_CONTENTS_JOB(InterestsContentPeriodicJob.class),
    POINT_SYNC_JOB(PointSyncPeriodicJob.class),
    POPULAR_SITES_JOB(PopularSitesPeriodicJob.class),
    SHORTCUTS_REFRESH_PERIODIC_JOB(ShortcutsPeriodicJob.class),
    TRENDING_SEARCH_REFRESH_JOB(TrendingSearchRefreshJob.class),
    USER_TRACKING_JOB(UserTrackingPeriodicJob.class),
    POPULAR_VIDEOS_REFRESH_JOB(PopularVideosRefreshJob.class);

    private static final String TAG = PeriodicJobType.class.getSimpleName();

    private Class<? extends BasePeriodicJob> jobClass;

    PeriodicJobType(Class<? extends BasePeriodicJob> jobClass) {
        this.jobClass = jobClass;
    }

    /**
     * Returns null for an unknown tag, including one left over from a persisted task whose
     * constant was removed. A null tag throws NullPointerException, which is not caught here.
     */
    public static BasePeriodicJob forTag(String tag) {
        PeriodicJobType type;

        try {
            type = PeriodicJobType.valueOf(tag);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Tried to get job class for invalid tag: " + tag);
            return null;
        }
        return type.getInstance();
    }

    /**
     * Creates a new job on every call; returns null when the constructor is missing or
     * construction fails.
     */
    public BasePeriodicJob getInstance() {
        Constructor<? extends BasePeriodicJob> noArgConstructor;

        try {
            // getConstructor finds only public constructors, so each job class needs a public
            // no-arg one.
            noArgConstructor = jobClass.getConstructor();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Tried to get no-arg constructor for periodic job: " + this.toString(), e);
            return null;
        }

        BasePeriodicJob job = null;

        try {
            job = noArgConstructor.newInstance();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to instantiate " + this.toString() + " job", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "Failed to instantiate " + this.toString() + " job", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Failed to instantiate " + this.toString() + " job", e);
        }

        return job;
    }
}
