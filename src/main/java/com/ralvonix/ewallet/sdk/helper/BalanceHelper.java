/*
 * Keeps the user's currency code in preferences and starts balance work for it.
 * updateBalancePeriodically reads the stored balance from AccountsDao and passes it to a
 * BalanceUpdateCallback. updateBalance sends a BalanceRequest with the session token through the
 * API client and routes the outcome to BalanceResponseCallback or BalanceErrorCallback. Both
 * one-argument overloads use the currency stored by setUserCurrency.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.api.balance.BalanceRequest;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

public class BalanceHelper {

    static final String TAG = BalanceHelper.class.getSimpleName();

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms.
     */
    static final long BALANCE_UPDATE_THRESHOLD = 12 * 60 * 60 * 1000; // 12 hours in milliseconds

    public static void setUserCurrency(final Context context, String currency) {
        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.CURRENCY_CODE", currency);
    }

    public static String getUserCurrency(Context context) {
        return PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.CURRENCY_CODE");
    }

    public static void updateBalancePeriodically(Context context) {
        updateBalancePeriodically(context, getUserCurrency(context));
    }

    /**
     * Does nothing when the context or currency is null, so no fetch or callback happens in that
     * case.
     */
    public static void updateBalancePeriodically(Context context, String currency) {
        if (context == null || currency == null) {
            return;
        }

        BalanceHelper.getBalanceAsync(context, currency, new BalanceUpdateCallback(context, currency));
    }

    public static void updateBalance(Context context) {
        updateBalance(context, getUserCurrency(context));
    }

    /**
     * If no API client is available the request is skipped and neither callback fires.
     */
    public static void updateBalance(final Context context, String currency) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client != null) {
            BalanceRequest request = new BalanceRequest(SessionHelper.getSessionToken(context), currency);
            client.doRequest(request, new BalanceResponseCallback(context), new BalanceErrorCallback());
        }
    }

    /**
     * Delegates to AccountsDao.fetchBalance for the given currency, which receives the
     * continuation to deliver the Balance to.
     */
    public static void getBalanceAsync(final Context context, final String currencyCode, Continuation<Balance> continuation) {
        AccountsDao.getInstance(context).fetchBalance(currencyCode, continuation);
    }

}
