/*
 * Sends a batch of counters in one session request. Each Counter becomes a map of up to six named
 * keys, and the list is sent as the counters argument along with country, install id and host app.
 */
package com.ralvonix.ewallet.sdk.api.batch;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.helper.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class BatchCounterRequest extends SessionRequest {

    /**
     * These are the argument names for counter key slots 0 to 5; slot i of a Counter is sent under
     * KEYS[i].
     */
    private static final String[] KEYS = {
            "key1",
            "key2",
            "key3",
            "key4",
            "key5",
            "key6"
    };

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return createResponse(response);
    }

    public BatchCounterRequest(String sessionToken, String country, String installId, String hostApp, Iterable<Counter> counters) {
        setSessionToken(sessionToken);
        addArg("country", country);
        addArg("install_id", installId);
        List<Map<String, String>> counterMaps = new ArrayList<>();
        for (Counter counter : counters) {
            counterMaps.add(toCounterMap(counter));
        }
        addArg("counters", counterMaps);
        // setHostApp is called without a version, so no host_app_version argument is sent.
        setHostApp(hostApp);
    }

    /**
     * Null slots are left out, so a counter with keys only in slots 0 and 2 yields a map holding
     * key1 and key3.
     */
    private Map<String, String> toCounterMap(Counter counter) {
        Map<String, String> map = new HashMap<>();
        // The loop bound 6 must match the length of KEYS.
        for (int i=0; i<6; i++) {
            if (counter.getKey(i) != null) {
                map.put(KEYS[i], counter.getKey(i));
            }
        }
        return map;
    }

    @Override
    protected String endpoint() {
        return "batch/counter";
    }

    public BatchCounterResponse createResponse(Response response) {
        return new BatchCounterResponse(response);
    }

    public static class BatchCounterResponse extends JanaApiResponse {

        public BatchCounterResponse(Response response) {
            super(response);
        }
    }
}
