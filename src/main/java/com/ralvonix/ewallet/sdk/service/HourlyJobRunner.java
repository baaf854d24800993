/*
 * Runnable that carries a job's parameters to a worker thread and calls HourlyJobService.runJob
 * there, so the job's work runs off the thread that called onStartJob.
 */
package com.ralvonix.ewallet.sdk.service;

import com.firebase.jobdispatcher.JobParameters;

class HourlyJobRunner implements Runnable {

    final HourlyJobService service;
    final JobParameters jobParameters;

    HourlyJobRunner(HourlyJobService service, JobParameters jobParameters) {
        this.service = service;
        this.jobParameters = jobParameters;
    }

    @Override
    public void run() {
        service.runJob(jobParameters);
    }

}
