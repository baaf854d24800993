/*
 * Requests the point boosts the user can still activate, in the user's language through the shared
 * base request. Its response only says where the data sits, with boosts under available_bonuses
 * and translations under translations; PointBoostsResponse does the parsing and the success check.
 */
package com.alrarel.browser.api.point_boost;

import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Request data from the server for a list of points boosts available to activate.
 */
public class ListPointBoostsRequest extends PointBoostsRequest<ListPointBoostsRequest.ListPointBoostsResponse> {

    public ListPointBoostsRequest() {
        super();
    }

    @Override
    protected String endpoint() {
        return "v2/bonus_points/list";
    }

    @Override
    protected ListPointBoostsResponse parseResponse(Response response) {
        return new ListPointBoostsResponse(response);
    }

    class ListPointBoostsResponse extends PointBoostsResponse {
        private static final String AVAILABLE_BONUSES = "available_bonuses";
        private static final String TRANSLATIONS = "translations";

        ListPointBoostsResponse(Response response) {
            super(response);
        }

        @Override
        Optional<List<Map<String, Object>>> getConsumables() {
            // A missing available_bonuses key gives an empty Optional, which makes the base parse
            // mark the response failed.
            return Optional.ofNullable(this.getResponseDataItem(List.class, AVAILABLE_BONUSES));
        }

        @Override
        Optional<Map<String, Object>> getParsedTranslations() {
            return Optional.ofNullable(this.getResponseDataItem(Map.class, TRANSLATIONS));
        }
    }
}
