/*
 * Fetches the user's credit history for a language, optionally paged by since and limit, and
 * parses the credits list into UserCredit objects.
 */
package com.ralvonix.ewallet.sdk.api.history;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class CreditHistoryRequest extends SessionRequest {

    private static final String TAG = CreditHistoryRequest.class.getSimpleName();

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return createResponse(response);
    }

    public CreditHistoryRequest(String sessionToken, String language) {
        setSessionToken(sessionToken);
        addArg("language", language);
    }

    /**
     * This paging variant adds since and limit to the session and language arguments set by the
     * shorter constructor.
     */
    public CreditHistoryRequest(String sessionToken, String language, long since, int limit) {
        this(sessionToken, language);
        addArg("since", since);
        addArg("limit", limit);
    }

    @Override
    protected String endpoint() {
        return "history/credit_history";
    }

    public CreditHistoryResponse createResponse(Response response) {
        return new CreditHistoryResponse(response);
    }

    public static class CreditHistoryResponse extends JanaApiResponse {

        private List<UserCredit> credits;

        public CreditHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // A missing credits list marks the response unsuccessful and leaves getCredits
            // returning null, whereas an empty list gives an empty result.
            List creditList = (List) getResponseDataItem(List.class, "credits");
            if (creditList == null) {
                setSuccessful(false);
            } else {
                credits = new ArrayList<>();
                // Each element is treated as a Map, so an element of another type would throw a
                // ClassCastException.
                for (Map creditMap : (List<Map>) creditList) {
                    // Malformed entries are logged and skipped rather than failing the response,
                    // so a list of three entries with one bad entry yields two credits.
                    UserCredit credit = UserCredit.fromMap(creditMap);
                    if (credit == null) {
                        Log.e(TAG, "Ignoring malformed credit object");
                        continue;
                    }
                    credits.add(credit);
                }
            }
        }

        /**
         * Returns null when parsing marked the response unsuccessful, so check isSuccessful first.
         */
        public List<UserCredit> getCredits() {
            return credits;
        }
    }
}
