/*
 * Supplies mobile operator and circle maps and caches them as JSON strings in preferences, with a
 * separate cached-at time. getOperatorData answers from the cache only when no mobile number is
 * given, the cache is under three days old, the operators are non-empty and the circles are
 * present. Otherwise it requests fresh data through the API client and reports through
 * OperatorLoadCallback or OperatorFailureCallback. The setters are package-private, so only code
 * in this package writes the cache.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.api.operator.GetOperatorRequest;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorCache {

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, three days. The product stays within int range
     * before widening to long.
     */
    private static final long OPERATOR_STALENESS_THRESHOLD = 3 * 24 * 60 * 60 * 1000;

    static final String TAG = OperatorCache.class.getSimpleName();

    /**
     * Returns null when nothing is cached or the stored JSON cannot be parsed.
     */
    public static Map<String, String> getOperators(Context context) {
        return jsonToMap(PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATORS"));
    }

    public static Map<String, String> getCircles(Context context) {
        return jsonToMap(PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATOR_CIRCLES"));
    }

    /**
     * Turns a flat JSON object into a String map, so {"1":"A"} gives a map from 1 to A. Blank
     * input and malformed JSON both yield null, and a parse failure is logged.
     */
    private static Map<String, String> jsonToMap(String json) {
        Map<String, String> map;
        if (FormatUtil.isBlank(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            map = new HashMap<>();
            for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                String k = iter.next();
                String val = obj.getString(k);
                map.put(k, val);

            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            map = null;
        }
        return map;
    }

    /**
     * Serializes the map as a JSON object string, the format jsonToMap reads back.
     */
    static void setOperators(Context context, Map<String, String> operatorMap) {
        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATORS", new JSONObject(operatorMap).toString());
    }

    static void setCircles(Context context, Map<String, String> circleMap) {
        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATOR_CIRCLES", new JSONObject(circleMap).toString());
    }

    /**
     * Returns the last cache time stored by setOperatorsCachedAt, compared against Clock time in
     * getOperatorData.
     */
    public static long operatorsCachedAt(Context context) {
        return PrefsUtil.getLong(context, "com.ralvonix.ewallet.sdk.OPERATORS_CACHED_AT");
    }

    static void setOperatorsCachedAt(Context context, long time) {
        PrefsUtil.putLong(context, "com.ralvonix.ewallet.sdk.OPERATORS_CACHED_AT", time);
    }

    /**
     * Any non-blank mobile skips the cache, so even a fresh cache is bypassed when looking up by
     * number.
     */
    public static void getOperatorData(Context context, String mobile, GetOperatorCallback callback) {
        long now = Clock.getInstance().getTime();

        if (now - operatorsCachedAt(context) < OPERATOR_STALENESS_THRESHOLD
                && FormatUtil.isBlank(mobile)) {
            // Return cached data if it's not stale
            Map<String, String> cachedOperators = getOperators(context);
            Map<String, String> cachedCircles = getCircles(context);
            // If the operators are empty or either map is missing, it falls through to a network
            // request. The cached path passes null for the mobile prefix and the operator.
            if (cachedOperators != null && cachedCircles != null && cachedOperators.size() > 0) {
                callback.onOperatorsLoaded(cachedOperators, cachedCircles, null, null);
                return;
            }
        }
        JanaApiClient client = ApiClientProvider.getClient(context);
        // With no client, the failure callback runs at once on the caller's thread. Network
        // failures instead go through OperatorFailureCallback.
        if (client == null) {
            callback.onOperatorsFailedToLoad();
            return;
        }

        // The request carries the stored country (possibly ""), the device language, the mobile
        // (possibly blank) and the session token.
        GetOperatorRequest getOperatorRequest = new GetOperatorRequest(LocaleHelper.getCountry(context), LocaleHelper.getDefaultLanguage(), mobile, SessionHelper.getSessionToken(context));

        client.doRequest(getOperatorRequest, new OperatorLoadCallback(callback, context), new OperatorFailureCallback(callback));
    }

    @Keep
    public interface GetOperatorCallback {
        void onOperatorsLoaded(Map<String, String> operators, Map<String, String> circles, String mobilePrefix, String operator);

        void onOperatorsFailedToLoad();
    }


    @Keep
    public interface OperatorCallback {
        void onSuccess(Map<String, String> operators, Map<String, String> circles, String operatorId, String circleId);

        void onFailure();
    }
}
