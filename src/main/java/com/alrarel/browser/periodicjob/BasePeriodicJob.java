package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.alrarel.browser.services.AlraRelBrowserBackgroundService;

/**
 * Base for jobs scheduled through GcmNetworkManager. Subclasses supply execute and a tag, and
 * override the scheduling defaults below as needed.
 */
public abstract class BasePeriodicJob {

    /**
     * Executes the code for this job.
     */
    public abstract int execute(Context context);

    /**
     * The default immediate run reuses execute and discards its result code.
     */
    public void executeImmediate(Context context) {
        this.execute(context);
    }

    /**
     * Must equal this job's PeriodicJobType constant name, because PeriodicJobType.forTag resolves
     * the job with valueOf on this tag.
     */
    abstract String getTag();

    /**
     * The frequency that you want the job to be run. This is actually the minimum frequency for
     * the task. It may run less if the device doesn't have enough resources to run the task.
     *
     * @return The seconds for task to run.
     */
    long getPeriod() {
        // Six hours
        return 6 * 60 * 60;
    }

    /**
     * The window of time for the job to run. This number is
     * subtracted from the total period of the job. The job will run
     * at "period - flex" minimum and "period" maximum.
     *
     * @return The seconds for task's window flex.
     */
    long getFlex() {
        // One hour
        return 1 * 60 * 60;
    }

    /**
     * Returns a boolean for whether the task should be persisted across reboot.
     *
     * @return boolean for persistence.
     */
    boolean shouldPersist() {
        return true;
    }

    /**
     * Specifies whether the task should be executed in the next batch of tasks that are queued up
     * or not.
     *
     * @return boolean whether it should be executed eager or not.
     */
    public boolean shouldRunImmediately() {
        return false;
    }

    /**
     * Specifies if this task should update the current tasks.
     *
     * @return boolean to update current tasks or not.
     */
    boolean shouldUpdateCurrent() {
        return false;
    }

    /**
     * Specifies if this task should only run if device is charging or not.
     *
     * @return boolean to run on device charging or not
     */
    boolean requiresCharging() {
        return false;
    }

    /**
     * Specifies the network connectivity needed to run this task.
     *
     * @return int for the connectivity level required to run task.
     */
    int getRequiredNetwork() {
        // The default accepts any connection; HprofUploadPeriodicJob narrows this to unmetered.
        return Task.NETWORK_STATE_CONNECTED;
    }

    /**
     * Gets a partially filled PeriodicTask.Builder filled out with the attributes that this
     * job set.
     *
     * @param context application context.
     * @return PeriodicTask.Builder for the task.
     */
    public PeriodicTask.Builder getBuilder(Context context) {
        // Period and flex are in seconds. With the defaults the task falls due between 5 and 6
        // hours (21600 - 3600 s). Every job shares one service class, so the tag is what tells the
        // tasks apart.
        return new PeriodicTask.Builder()
                .setService(AlraRelBrowserBackgroundService.class)
                .setPeriod(getPeriod())
                .setFlex(getFlex())
                .setTag(getTag())
                .setPersisted(shouldPersist())
                .setUpdateCurrent(shouldUpdateCurrent())
                .setRequiresCharging(requiresCharging())
                .setRequiredNetwork(getRequiredNetwork());
    }
}
