/*
 * Handles an incoming credit push message. The data map is parsed into a UserCredit, which is
 * inserted through UserCreditStore, and then a UserCreditReceivedBusEvent is posted on the UI
 * thread. The insert comes before the post, so subscribers that query the store see the new
 * credit. A null payload, or a map that UserCredit.fromMap turns into null, is logged and ignored.
 */
package com.ralvonix.ewallet.sdk.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;
import com.ralvonix.ewallet.sdk.database.store.UserCreditStore;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

/**
 * Handler for incoming credit events.
 */
public class CreditEventHandler implements MessageHandler {
    private static final String TAG = CreditEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage msg) {
        final Map<String, String> data = msg.getData();

        if (data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        UserCredit credit = UserCredit.fromMap(data);
        if (credit == null) {
            Log.e(TAG, "Ignoring malformed credit object");
        } else {
            UserCreditStore.getInstance(context).insert(credit);
            BusHelper.postOnUiThread(new UserCreditReceivedBusEvent());
        }
    }
}
