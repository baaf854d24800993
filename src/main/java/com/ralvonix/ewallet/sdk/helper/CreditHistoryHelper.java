package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.api.history.CreditHistoryRequest;
import com.ralvonix.ewallet.sdk.busevent.TransactionHistoryLoadCompleteEvent;
import com.ralvonix.ewallet.sdk.database.store.UserCreditStore;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

/**
 * Keeps the stored credit history (user_credits) in step with the server's
 * (history/credit_history).
 */
public class CreditHistoryHelper {

    private static final String TAG = CreditHistoryHelper.class.getSimpleName();

    private static final long CREDIT_HISTORY_STALENESS_THRESHOLD = 22 * 60 * 60 * 1000; // 22 hours
    private static final int CREDIT_HISTORY_LIMIT = 100;

    public static long creditHistoryUpdatedAt(Context context) {
        return PrefsUtil.getLong(context, "com.ralvonix.ewallet.sdk.CREDIT_HISTORY_UPDATED_AT");
    }

    /**
     * Blocking. Fetches the credits since {@code since} when forced or when the last update is
     * older than the threshold.
     *
     * @return true if the history was fetched and stored
     */
    public static boolean periodicallyUpdateCreditHistory(Context context, long since, boolean force) {
        long age = Clock.getInstance().getTime() - creditHistoryUpdatedAt(context);
        if (!force && age < CREDIT_HISTORY_STALENESS_THRESHOLD) {
            return false;
        }
        return updateCreditHistory(context, since);
    }

    public static boolean updateCreditHistory(Context context, long since) {
        if (!SessionHelper.hasSessionToken(context)) {
            return false;
        }
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return false;
        }
        CreditHistoryRequest.CreditHistoryResponse response = (CreditHistoryRequest.CreditHistoryResponse) client.doRequest(
                new CreditHistoryRequest(SessionHelper.getSessionToken(context),
                        LocaleHelper.getDefaultLanguage(), since, CREDIT_HISTORY_LIMIT)).getResponse();
        if (response == null || !response.isSuccessful()) {
            Log.w(TAG, "Failed to update credit history");
            return false;
        }
        UserCreditStore.getInstance(context).insertAll(response.getCredits());
        PrefsUtil.putLong(context, "com.ralvonix.ewallet.sdk.CREDIT_HISTORY_UPDATED_AT", Clock.getInstance().getTime());
        BusHelper.postOnUiThread(new TransactionHistoryLoadCompleteEvent());
        return true;
    }
}
