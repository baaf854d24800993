/*
 * Retrieves the user's top-up history as a signed request, optionally bounded by a record limit
 * and a "since" value. `TopupHistoryResponse.parseExtra` runs the base parsing first. It then
 * converts each raw "topups" map into a `TopupRecord`, logging and skipping any map that cannot be
 * converted. The reply is marked unsuccessful only when the list itself is missing.
 */
package com.alrarel.browser.api.topup;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class TopupHistoryRequest extends SignedJanaApiRequest<TopupHistoryRequest.TopupHistoryResponse> {
    private static final String LIMIT = "limit";
    private static final String SINCE = "since";
    private static final String TOPUPS = "topups";

    private static final String TAG = TopupHistoryRequest.class.getSimpleName();

    /**
     * Sends no limit or since arguments, which leaves the range of history returned up to the
     * server.
     */
    public TopupHistoryRequest() {}

    public TopupHistoryRequest(int limit, long since) {
        addArg(LIMIT, limit);
        addArg(SINCE, since);
    }

    @Override
    protected String endpoint() {
        return "v1/topup/history";
    }

    @Override
    protected TopupHistoryResponse parseResponse(Response response) {
        return new TopupHistoryResponse(response);
    }

    public static class TopupHistoryResponse extends JanaApiResponse {
        private List<TopupRecord> topupRecords;

        public TopupHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();

            List<Map> rawTopupConfs = getResponseDataItem(List.class, TOPUPS);
            // When "topups" is absent, `topupRecords` stays null, so callers must check success
            // before reading it. An empty list instead yields an empty result.
            if (rawTopupConfs == null) {
                setSuccessful(false);
            } else {
                topupRecords = new ArrayList<>();
                for (Map m : rawTopupConfs) {
                    TopupRecord record = TopupRecord.fromMap(m);
                    // A null from `fromMap` drops just that entry. For example, a reply with three
                    // maps, one of them malformed, produces two records and one log line, and the
                    // reply still counts as successful.
                    if (record != null) {
                        topupRecords.add(record);
                    } else {
                        Log.e(TAG, "Ignoring malformed topup object");
                    }
                }
            }
        }

        public List<TopupRecord> getTopupRecords() {
            return topupRecords;
        }

    }
}
