/*
 * Collects batchable sub-requests grouped by their batch type and sends them together as one
 * signed request to the batch endpoint. addBatchable and addBatchables fill a map keyed by type.
 * asJSON then writes each group as a JSON array under "batched_calls", calling asBatchedJSON on
 * every item in the order it was added. Nothing shown clears the map, so items accumulate for the
 * life of the instance.
 */
package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.models.Batchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest extends SignedJanaApiRequest {

    /**
     * Keyed by batchType(); each list keeps the order in which items were added.
     */
    private Map<String, List<Batchable>> batches = new HashMap<>();

    public void addBatchable(Batchable batchable) {
        String type = batchable.batchType();
        // The first item of a type creates its list and later ones append to it, so two "counter"
        // items end up in one list of two.
        if (!batches.containsKey(type)) {
            batches.put(type, new ArrayList<Batchable>());
        }
        List<Batchable> items = batches.get(type);
        items.add(batchable);
    }

    public void addBatchables(List<Batchable> batchables) {
        for (Batchable batchable : batchables) {
            addBatchable(batchable);
        }
    }

    @Override
    protected String endpoint() {
        return "v1/batch";
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return null;
    }

    @Override
    public Map<String, Object> requestData() {
        Map<String, Object> map = super.requestData();
        // Stores the raw map of Batchable objects; asJSON below builds the serialized form of the
        // same data.
        map.put("batched_calls", batches);
        return map;
    }

    @Override
    public JSONObject asJSON() {
        JSONObject json = super.asJSON();
        try {
            JSONObject subcalls = new JSONObject();
            // Attached before it is filled; org.json stores the object reference, so the puts into
            // subcalls below still show up in json.
            json.put("batched_calls", subcalls);

            for (Map.Entry<String, List<Batchable>> entry : batches.entrySet()) {
                List<Batchable> items = entry.getValue();
                JSONArray array = new JSONArray();
                for (Batchable item : items) {
                    array.put(item.asBatchedJSON());
                }
                subcalls.put(entry.getKey(), array);
            }

        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }
}
