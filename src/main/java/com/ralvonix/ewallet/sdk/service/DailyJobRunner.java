package com.ralvonix.ewallet.sdk.service;

import com.firebase.jobdispatcher.JobParameters;

/**
 * Runs the daily tasks off the main thread, as {@link HourlyJobRunner} does for the hourly job.
 */
class DailyJobRunner implements Runnable {

    final DailyJobService service;
    final JobParameters job;

    DailyJobRunner(DailyJobService service, JobParameters job) {
        this.service = service;
        this.job = job;
    }

    @Override
    public void run() {
        service.runDailyTasks(job);
    }
}
