// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands them to the
// driver, which keeps them and can run them (see GooglePlayDriver).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    /** The scheduled job with this tag, or null. */
    public Job getScheduledJob(String tag) {
        return GooglePlayDriver.getScheduledJob(tag);
    }

    /** Runs the scheduled job with this tag now, as the scheduler would when it falls due. */
    public boolean runJob(String tag) {
        return driver.runJob(tag);
    }
}
