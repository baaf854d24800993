/*
 * Runs GCM Network Manager tasks by resolving each task tag to a periodic job and returning that
 * job's execute status. When the task service asks for initialization, it schedules the periodic
 * tasks again.
 */
package com.alrarel.browser.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.alrarel.browser.helpers.PeriodicJobHelper;
import com.alrarel.browser.periodicjob.BasePeriodicJob;
import com.alrarel.browser.periodicjob.PeriodicJobType;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class AlraRelBrowserBackgroundService extends GcmTaskService {

    private static final String TAG = AlraRelBrowserBackgroundService.class
            .getName();

    @Override
    public int onRunTask(TaskParams params) {
        final String tag = params.getTag();
        BasePeriodicJob job = PeriodicJobType.forTag(tag);
        int status;
        // A null job means the tag matches no known periodic job type, so the task reports failure
        // instead of running anything.
        if (job == null) {
            Log.w(TAG, "Failed to execute peridoc job for tag: " + tag);
            // Task failure result
            status = 2;
        } else {
            // The job receives the application context rather than this service, and its return
            // value is passed back as the task result unchanged.
            status = job.execute(ContextUtils.getApplicationContext());
        }
        return status;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        Log.d(TAG, "Calling PeriodicJobHelper.schedulePeriodicTasks...");
        // GcmTaskService calls onInitializeTasks when scheduled tasks have been cleared, such as
        // after an app update, so periodic tasks must be registered again here.
        PeriodicJobHelper.schedulePeriodicTasks(getApplicationContext());
    }
}
