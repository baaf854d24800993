package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.topup.TopupRequest;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;

/**
 * Top-ups paid from the wallet balance (topup/request_topup).
 */
public class TopupHelper {

    private static final String TAG = TopupHelper.class.getSimpleName();

    /**
     * Requests a top-up of the product for the phone number. Blocking: on success the balance
     * left after the top-up is stored and announced.
     *
     * @param idempotencyKey the same key for a retried top-up, so the server does not pay twice
     * @return the response, or null without an API client
     */
    public static TopupRequest.TopupResponse requestTopup(Context context, String productCode, String phoneNumber,
                                                          String idempotencyKey) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return null;
        }
        TopupRequest.TopupResponse response = (TopupRequest.TopupResponse) client.doRequest(
                new TopupRequest(SessionHelper.getSessionToken(context), productCode, phoneNumber,
                        SessionHelper.getHostAppId(context), idempotencyKey)).getResponse();
        if (response != null && response.isSuccessful()) {
            Balance balance = response.getBalance();
            if (balance != null) {
                AccountsDao.getInstance(context).saveBalance(balance);
                BusHelper.postOnUiThread(new BalanceUpdatedBusEvent(balance));
            }
            AccountsDao.getInstance(context).updateLastTopup(phoneNumber, System.currentTimeMillis());
        }
        return response;
    }
}
