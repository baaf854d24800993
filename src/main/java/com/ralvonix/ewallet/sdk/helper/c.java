package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

/**
 * The job dispatcher accessor under the short name the daily job service uses; the dispatcher is
 * the one {@link JobSchedulerHelper} keeps.
 */
public class c {

    public static FirebaseJobDispatcher a(Context context) {
        return JobSchedulerHelper.getJobDispatcher(context);
    }
}
