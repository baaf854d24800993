/*
 * Schedules and runs a recurring background job through FirebaseJobDispatcher. scheduleJob
 * registers the job under a fixed tag without replacing an existing one. When the job fires,
 * onStartJob hands the work to a new thread, which flushes counters, syncs the FCM token with the
 * server and then reports the job finished.
 */
package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.helper.JobSchedulerHelper;

public class HourlyJobService extends JobService {

    public static void scheduleJob(Context context) {
        FirebaseJobDispatcher jobDispatcher = JobSchedulerHelper.getJobDispatcher(context);
        if (jobDispatcher == null) {
            Log.w(HourlyJobService.class.getSimpleName(), "Failed to schedule job: Failed to get job dispatcher");
        } else {
            // The execution window lets each run start between 1800 and 5400 seconds after the
            // previous one, and setReplaceCurrent(false) keeps an already scheduled job with this
            // tag in place.
            Job.Builder jobBuilder =
                jobDispatcher.newJobBuilder()
                    .setService(HourlyJobService.class)
                    .setTag("com.ralvonix.ewallet.sdk.HourlyJobService")
                    .setConstraints(new int[]{2})
                    .setTrigger(Trigger.executionWindow(1800, 5400))
                    .setRecurring(true)
                    .setLifetime(2)
                    .setReplaceCurrent(false);
            int result = jobDispatcher.schedule(jobBuilder.build());
            // A nonzero dispatcher result is only logged, and the caller gets no signal.
            if (result != 0) {
                Log.w(HourlyJobService.class.getSimpleName(), "Failed to schedule com.ralvonix.ewallet.sdk.HourlyJobService, err code: " + result);
            }
        }
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        new Thread(new HourlyJobRunner(this, jobParameters)).start();
        // Returning true tells the dispatcher the job is still running; it ends only when runJob
        // calls jobFinished.
        return true;
    }

    final void runJob(JobParameters jobParameters) {
        Counter.flushCounters(this);
        FcmTokenHelper.syncTokenWithServer(this);
        // Passing false means this run is not rescheduled as a retry; the recurring schedule still
        // applies.
        jobFinished(jobParameters, false);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the dispatcher to retry the job if it is stopped before jobFinished;
        // the worker thread is not interrupted here.
        return true;
    }

}
