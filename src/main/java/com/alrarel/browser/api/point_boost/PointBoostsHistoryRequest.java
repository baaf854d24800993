/*
 * Requests past point boosts, limited by a count and a since value, and reuses the base request's
 * session token, its language argument and its response parsing.
 */
package com.alrarel.browser.api.point_boost;

import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
* Request the history of point boosts from the server.
*/
public class PointBoostsHistoryRequest extends PointBoostsRequest<PointBoostsHistoryRequest.PointBoostsHistoryResponse> {
    private static final String LIMIT = "limit";
    private static final String SINCE = "since";

    /**
     * limit and since are sent unchanged, next to the language argument that the base constructor
     * has already added.
     */
    public PointBoostsHistoryRequest(int limit, long since) {
        super();

        addArg(LIMIT, limit);
        addArg(SINCE, since);
    }

    @Override
    protected String endpoint() {
        return "v1/bonus_points/history";
    }

    @Override
    protected PointBoostsHistoryResponse parseResponse(Response response) {
        return new PointBoostsHistoryResponse(response);
    }

    public static class PointBoostsHistoryResponse extends PointBoostsResponse {
        private static final String CONSUMABLES = "consumables";
        private static final String TRANSLATIONS = "translations";

        public PointBoostsHistoryResponse(Response response) {
            super(response);
        }

        @Override
        Optional<List<Map<String, Object>>> getConsumables() {
            // History lists boosts under consumables rather than available_bonuses; a missing key
            // gives an empty Optional, and the base parse then marks the response failed.
            return Optional.ofNullable(this.getResponseDataItem(List.class, CONSUMABLES));
        }

        @Override
        Optional<Map<String, Object>> getParsedTranslations() {
            return Optional.ofNullable(this.getResponseDataItem(Map.class, TRANSLATIONS));
        }
    }
}
