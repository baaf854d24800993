// Stand-in for Firebase JobDispatcher's GooglePlayDriver, which hands jobs to the device's Play
// services app. Here it keeps the scheduled jobs itself (one list per process, as the device keeps
// them) and starts a job's service with the job's tag when asked to run it, as the scheduler would.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GooglePlayDriver {
    /** Extra of the intent that starts a JobService: the tag of the job to run. */
    public static final String EXTRA_TAG = "tag";

    private static final Map<String, Job> scheduledJobs = new LinkedHashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    int schedule(Job job) {
        synchronized (scheduledJobs) {
            if (job.shouldReplaceCurrent() || !scheduledJobs.containsKey(job.getTag())) {
                scheduledJobs.put(job.getTag(), job);
            }
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    int cancel(String tag) {
        synchronized (scheduledJobs) {
            scheduledJobs.remove(tag);
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    static Job getScheduledJob(String tag) {
        synchronized (scheduledJobs) {
            return scheduledJobs.get(tag);
        }
    }

    /** Starts the service of the scheduled job with this tag; false when no such job is scheduled. */
    boolean runJob(String tag) {
        Job job = getScheduledJob(tag);
        if (job == null) {
            return false;
        }
        Intent intent = new Intent(context, job.getServiceClass()).putExtra(EXTRA_TAG, tag);
        return context.startService(intent) != null;
    }

    /** Called when a run has ended: a one-off job that needs no new run is dropped. */
    static void onJobFinished(JobParameters job, boolean needsReschedule) {
        if (!job.isRecurring() && !needsReschedule) {
            synchronized (scheduledJobs) {
                scheduledJobs.remove(job.getTag());
            }
        }
    }
}
