package com.ralvonix.ewallet.sdk.api.history;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The airtime gifts the user sent or received since a time, as {@link CreditHistoryRequest} asks
 * for the credits.
 */
public class GiftingHistoryRequest extends SessionRequest {

    private static final String TAG = GiftingHistoryRequest.class.getSimpleName();

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return new GiftingHistoryResponse(response);
    }

    public GiftingHistoryRequest(String sessionToken, String language, long since, int limit) {
        setSessionToken(sessionToken);
        addArg("language", language);
        addArg("since", since);
        addArg("limit", limit);
    }

    @Override
    protected String endpoint() {
        return "history/gifting_history";
    }

    public static class GiftingHistoryResponse extends JanaApiResponse {

        private List<AirtimeGift> gifts;

        public GiftingHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // A missing gifts list marks the whole response failed; a gift AirtimeGift cannot
            // parse is logged and skipped.
            List giftList = (List) getResponseDataItem(List.class, "gifts");
            if (giftList == null) {
                setSuccessful(false);
            } else {
                gifts = new ArrayList<>();
                for (Map giftMap : (List<Map>) giftList) {
                    AirtimeGift gift = AirtimeGift.fromMap(giftMap);
                    if (gift == null) {
                        Log.e(TAG, "Ignoring malformed gift object");
                        continue;
                    }
                    gifts.add(gift);
                }
            }
        }

        /**
         * Null when the response had no gifts list.
         */
        public List<AirtimeGift> getGifts() {
            return gifts;
        }
    }
}
