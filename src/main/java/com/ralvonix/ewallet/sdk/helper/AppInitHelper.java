package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

/**
 * Start-up work of the SDK, run by {@code WalletSDK.initialize}.
 */
public class AppInitHelper {

    private static final String TAG = AppInitHelper.class.getSimpleName();

    public static void init(Context context) {
        // The hourly job flushes the counters and sends the FCM token to the server; the daily
        // job refreshes the histories and the numbers' top-up products.
        JobSchedulerHelper.scheduleBackgroundJobs(context);

        // Stale local data of a logged-in user is refreshed in the background.
        if (SessionHelper.hasSessionToken(context)) {
            PhoneNumberHelper.periodicallyUpdatePhoneNumbers(context);
            BalanceHelper.updateBalancePeriodically(context);
        }
    }
}
