package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

/**
 * Start-up work of the SDK, run by {@code WalletSDK.initialize}.
 */
public class AppInitHelper {

    private static final String TAG = AppInitHelper.class.getSimpleName();

    public static void init(Context context) {
        // The daily and hourly jobs keep history, top-ups, counters and the FCM token in sync.
        JobSchedulerHelper.scheduleBackgroundJobs(context);

        // Stale local data of a logged-in user is refreshed in the background.
        if (SessionHelper.hasSessionToken(context)) {
            PhoneNumberHelper.periodicallyUpdatePhoneNumbers(context);
            BalanceHelper.updateBalancePeriodically(context);
        }
    }
}
