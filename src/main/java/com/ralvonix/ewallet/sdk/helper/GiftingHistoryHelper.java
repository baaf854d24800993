package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.api.history.GiftingHistoryRequest;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.database.store.UserCreditStore;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

/**
 * Keeps the stored airtime gifts (airtime_gifts) in step with the server's
 * (history/gifting_history), as {@link CreditHistoryHelper} does for the credits.
 */
public class GiftingHistoryHelper {

    private static final String TAG = GiftingHistoryHelper.class.getSimpleName();

    private static final long GIFTING_HISTORY_STALENESS_THRESHOLD = 22 * 60 * 60 * 1000; // 22 hours
    private static final int GIFTING_HISTORY_LIMIT = 100;

    /**
     * Blocking. Fetches the gifts since {@code since} when forced or when the last update is
     * older than the threshold.
     *
     * @return true if the history was fetched and stored
     */
    public static boolean periodicallyUpdateGiftingHistory(Context context, long since, boolean force) {
        long age = Clock.getInstance().getTime()
                - PrefsUtil.getLong(context, "com.ralvonix.ewallet.sdk.GIFTING_HISTORY_UPDATED_AT");
        if ((!force && age < GIFTING_HISTORY_STALENESS_THRESHOLD) || !SessionHelper.hasSessionToken(context)) {
            return false;
        }
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return false;
        }
        GiftingHistoryRequest.GiftingHistoryResponse response = (GiftingHistoryRequest.GiftingHistoryResponse) client.doRequest(
                new GiftingHistoryRequest(SessionHelper.getSessionToken(context),
                        LocaleHelper.getDefaultLanguage(), since, GIFTING_HISTORY_LIMIT)).getResponse();
        if (response == null || !response.isSuccessful()) {
            Log.w(TAG, "Failed to update gifting history");
            return false;
        }
        UserCreditStore.getInstance(context).insertAllGifts(response.getGifts());
        PrefsUtil.putLong(context, "com.ralvonix.ewallet.sdk.GIFTING_HISTORY_UPDATED_AT", Clock.getInstance().getTime());
        BusHelper.postOnUiThread(new AirtimeGiftBusEvent());
        return true;
    }
}
