/*
 * Processes push payloads on a background job thread after the GCM receiver queues them. A payload
 * with message_key is matched against both notification types and rich message types, and can
 * trigger either one or both. A payload with google.message_id instead is rebuilt as a Firebase
 * RemoteMessage and handed to the wallet wrapper. A payload with no extras is only counted.
 */
package com.alrarel.browser.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.gcmmessage.RichGcmMessage;
import com.alrarel.browser.gcmmessage.RichGcmMessageType;
import com.alrarel.browser.helpers.FcmRegistrationHelper;
import com.alrarel.browser.notifications.AlrarelBrowserNotification;
import com.alrarel.browser.notifications.AlrarelBrowserNotificationType;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.HashMap;
import java.util.Map;

import org.chromium.base.ContextUtils;

/**
 * Listen for and handle notification GCMs.
 */
public class AlrarelBrowserNotificationIntentService extends JobIntentService {
    private static final String TAG = AlrarelBrowserNotificationIntentService.class.getSimpleName();
    private static final String GOOGLE_MESSAGE_ID = "google.message_id";
    /**
     * enqueueWork uses this one job ID for every request, and JobIntentService expects the ID to
     * stay the same for a given service class.
     */
    private static final int JOB_ID = 100;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AlrarelBrowserNotificationIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            CounterClient.count(TrackingStrings.NOTIFICATIONS, TrackingStrings.NULL_EXTRAS);
            return;
        }

        if (extras.containsKey("message_key")) {
            Log.d(TAG, "Received GCM message with id: " + extras.getString("message_key"));

            // The same key is tried as a notification type and then, separately, as a rich message
            // type; a match on one does not stop the other check.
            AlrarelBrowserNotificationType notificationType = AlrarelBrowserNotificationType.fromString(extras.getString("message_key"));
            if (notificationType != null) {
                handleNotificationGcm(notificationType, extras);
            }

            RichGcmMessageType richGcmMessageType = RichGcmMessageType.fromString(extras.getString("message_key"));
            if (richGcmMessageType != null) {
                handleRichGcm(richGcmMessageType, extras);
            }
        }
        else if (extras.containsKey(GOOGLE_MESSAGE_ID)) {
            // construct data map to pass to Firebase to build an FCM
            Map<String, String> inputData = new HashMap<>();
            // Each extra value is turned into a string with toString(), so every extra value must
            // be non-null.
            for (String key : extras.keySet()) {
                inputData.put(key,extras.get(key).toString());
            }

            // Make sure Firebase is initialized before building the message
            if (!FcmRegistrationHelper.isInitialized()) {
                FcmRegistrationHelper.initFirebaseApp(ContextUtils.getApplicationContext());
            }
            try {
                // Only an IllegalStateException from building or handling the message is caught
                // and counted; other exceptions are not caught here.
                RemoteMessage m = new RemoteMessage.Builder("YOUR_GCM_SENDER_ID")
                        .setMessageId(extras.getString(GOOGLE_MESSAGE_ID))
                        .setData(inputData)
                        .build();
                WalletWrapper wrapper = WalletWrapper.getInstance();
                wrapper.handleFcm(m);
            }
            catch (IllegalStateException e) {
                // Occurs when the message could not be built or handled
                CounterClient.count(TrackingStrings.NOTIFICATIONS, TrackingStrings.FIREBASE_BUILD_FAILED);
            }
        }
    }

    private void handleRichGcm(RichGcmMessageType richGcmMessageType, Bundle bundle) {
        // A null instance means no message could be formed from this bundle, and nothing is
        // invoked.
        RichGcmMessage msg = richGcmMessageType.getMessageInstance(bundle);
        if (msg == null) return;
        msg.invoke(this);
    }

    private void handleNotificationGcm(AlrarelBrowserNotificationType notificationType, Bundle bundle) {
        AlrarelBrowserNotification notification = notificationType.getNotificationInstance();
        // A notification is posted only when an instance exists, its shouldNotify agrees and a
        // NotificationManager is available. Posting with the same notification ID replaces the
        // earlier notification that used that ID.
        if (notification != null && notification.shouldNotify()) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                Notification n = notification.getBuilder(this, bundle).build();
                // defaults is set after build(), so it overrides any defaults the builder placed
                // on the notification.
                n.defaults = notification.getDefaults();
                manager.notify(notification.getNotificationId(), n);
            }
        }
    }
}
