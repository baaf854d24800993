package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralvonix.ewallet.sdk.service.HourlyJobService;

/**
 * Start-up work of the SDK, run by {@code WalletSDK.initialize}.
 */
public class AppInitHelper {

    private static final String TAG = AppInitHelper.class.getSimpleName();

    private static FirebaseJobDispatcher jobDispatcher;

    public static void init(Context context) {
        // The hourly job flushes the counters and sends the FCM token to the server.
        HourlyJobService.scheduleJob(context);

        // Stale local data of a logged-in user is refreshed in the background.
        if (SessionHelper.hasSessionToken(context)) {
            PhoneNumberHelper.periodicallyUpdatePhoneNumbers(context);
            BalanceHelper.updateBalancePeriodically(context);
        }
    }

    /**
     * The dispatcher of the SDK's hourly job, made on first use (as
     * {@link JobSchedulerHelper#getJobDispatcher}, which the daily job uses).
     */
    public static synchronized FirebaseJobDispatcher getJobDispatcher(Context context) {
        if (jobDispatcher == null) {
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return jobDispatcher;
    }
}
