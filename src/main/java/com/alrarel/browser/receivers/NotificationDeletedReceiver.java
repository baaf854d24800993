/*
 * Maps the notification_type extra of a dismissal intent to a notification type and lets that
 * type's notification instance run its delete handling. Unknown types and missing instances are
 * ignored.
 */
package com.alrarel.browser.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrarel.browser.notifications.AlrarelBrowserNotification;
import com.alrarel.browser.notifications.AlrarelBrowserNotificationType;

/**
 * Receives intents for notification clear events.
 */
public class NotificationDeletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry extras; only the notification_type string is read from them.
        AlrarelBrowserNotificationType notificationType = AlrarelBrowserNotificationType.fromString(intent.getExtras().getString("notification_type"));

        if (notificationType != null) {
            AlrarelBrowserNotification notification = notificationType.getNotificationInstance();
            if (notification != null) {
                notification.handleDelete();
            }
        }
    }
}
