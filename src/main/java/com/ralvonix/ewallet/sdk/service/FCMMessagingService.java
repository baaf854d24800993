/*
 * Routes each incoming FCM data message to a handler chosen by its "event_id" data field. The ID
 * is mapped to an EventType, the type creates a MessageHandler, and that handler receives the
 * context and the message. A missing ID, an unknown ID or a failed handler creation each logs and
 * drops the message without throwing.
 */
package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.messaging.EventType;
import com.ralvonix.ewallet.sdk.messaging.MessageHandler;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = FCMMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Passes the service itself as the context for the handler.
        handleMessage(this, message);
    }

    /**
     * Static, so it needs only a Context and the message, not a running service instance.
     */
    public static void handleMessage(Context context, RemoteMessage message) {
        String eventId = message.getData().get("event_id");
        if (eventId == null) {
            Log.w(TAG, "Received FCM message without an event ID");
        } else {
            Log.i(TAG, "Received FCM message with event ID " + eventId);
            EventType eventType = EventType.fromString(eventId);
            if (eventType == null) {
                Log.w(TAG, "Failed to find FCM handler for event ID " + eventId);
            } else {
                MessageHandler messageHandler = eventType.createHandler();
                if (messageHandler == null) {
                    Log.e(TAG, "Failed to instantiate FCM event handler for event " + eventId);
                } else {
                    messageHandler.handle(context, message);
                }
            }
        }
    }

}
