// Stand-in for Firebase JobDispatcher's JobService: a service that the scheduler starts with a job's
// tag (see GooglePlayDriver.runJob); it calls onStartJob with that job and ends when the job is
// finished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent == null ? null : intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
        JobParameters job = tag == null ? null : GooglePlayDriver.getScheduledJob(tag);
        if (job == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        boolean moreWork = onStartJob(job);
        if (!moreWork) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        GooglePlayDriver.onJobFinished(job, needsReschedule);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
