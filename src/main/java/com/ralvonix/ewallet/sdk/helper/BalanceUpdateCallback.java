package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.utility.Continuation;

/**
 * Gets the stored balance and asks the server for a new one when it is older than
 * {@link BalanceHelper#BALANCE_UPDATE_THRESHOLD}.
 */
final class BalanceUpdateCallback extends Continuation<Balance> {

    final Context context;
    final String currency;

    BalanceUpdateCallback(Context context, String currency) {
        this.context = context;
        this.currency = currency;
    }

    @Override
    public void run(Balance balance) {
        long updatedAt = balance == null ? 0 : balance.getUpdatedAt();
        if (Clock.getInstance().getTime() - updatedAt > BalanceHelper.BALANCE_UPDATE_THRESHOLD) {
            BalanceHelper.updateBalance(context, currency);
        }
    }
}
