package com.ralvonix.ewallet.sdk.messaging;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Interface for handling a particular server-to-client FCM event type.
 */
public interface MessageHandler {
    /**
     * Called when an FCM message is received with a matching event type.
     * @param context an Android Context for the current task (e.g. an Activity)
     * @param msg the FCM message
     */
    void handle(Context context, RemoteMessage msg);
}
