package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.balance.BalanceRequest;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;

/**
 * Stores the balance the server answered and announces it on the bus.
 */
final class BalanceResponseCallback implements JanaApiResponse.Callback {

    final Context context;

    BalanceResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        if (response == null || !response.isSuccessful()) {
            Log.w(BalanceHelper.TAG, "Balance request failed");
            return;
        }
        // A successful BalanceResponse always holds a balance.
        Balance balance = ((BalanceRequest.BalanceResponse) response).getBalance();
        AccountsDao.getInstance(context).saveBalance(balance);
        BusHelper.postOnUiThread(new BalanceUpdatedBusEvent(balance));
    }
}
