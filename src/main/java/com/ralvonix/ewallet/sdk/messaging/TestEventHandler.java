package com.ralvonix.ewallet.sdk.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Handler for a test event. Just logs the data key and values.
 */
public class TestEventHandler implements MessageHandler {
    private static final String TAG = TestEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage msg) {
        Log.i(TAG, "Received test FCM event! Data:");
        // Each payload entry is logged as "key: value" on its own line, and nothing is stored.
        for (Map.Entry<String, String> e : msg.getData().entrySet()) {
            Log.i(TAG, e.getKey() + ": " + e.getValue());
        }
    }
}
