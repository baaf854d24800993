/*
 * Handles a balance change push message. The data map is parsed into a Balance, which is saved
 * through AccountsDao, and then a BalanceUpdatedBusEvent is posted on the UI thread. Saving comes
 * first, so a subscriber that reads the store sees the new balance. A null payload, or a map that
 * Balance.fromMap turns into null, is logged and dropped with no save and no event.
 */
package com.ralvonix.ewallet.sdk.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

/**
 * Handler for balance change events.
 */
public class BalanceEventHandler implements MessageHandler {
    private static final String TAG = BalanceEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage msg) {
        final Map<String, String> data = msg.getData();

        if (data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        Balance balance = Balance.fromMap(data);
        if (balance == null) {
            Log.e(TAG, "Ignoring malformed balance");
        } else {
            AccountsDao.getInstance(context).saveBalance(balance);
            BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
        }
    }
}
