/*
 * Forwards each incoming broadcast to the notification job service by pointing the same intent at
 * that service's component and queuing it as work.
 */
package com.alrarel.browser.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alrarel.browser.services.AlrarelBrowserNotificationIntentService;

public class AlrarelBrowserGCMReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), AlrarelBrowserNotificationIntentService.class.getName());
        // setComponent changes and returns the received intent itself, so every extra it carries
        // reaches onHandleWork.
        AlrarelBrowserNotificationIntentService.enqueueWork(context, (intent.setComponent(comp)));
    }
}
