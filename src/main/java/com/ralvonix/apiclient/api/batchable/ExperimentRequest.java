/*
 * Experiment exposure event that can be queued and deduplicated. It stores the experiment name and
 * expected variant. groupCode keys on both, and absorb leaves the existing request unchanged, so a
 * repeat of the same pair adds nothing. asBatchedJSON supplies its entry in a batch's "experiment"
 * array; getContentValues supplies the two columns.
 */
package com.ralvonix.apiclient.api.batchable;

import android.content.ContentValues;

import com.ralvonix.apiclient.api.JanaApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.models.Batchable;
import com.ralvonix.apiclient.util.MapUtil;

import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class ExperimentRequest extends JanaApiRequest<JanaApiResponse> implements Batchable {

    public ExperimentRequest(String experimentName, Integer variantNum) {
        addArg("experiment_name", experimentName);
        addArg("expected_variant", variantNum);
    }

    @Override
    public String batchType() {
        return "experiment";
    }

    @Override
    protected String endpoint() {
        return "v1/experiment";
    }

    @Override
    public JanaApiResponse parseResponse(Response httpResponse) {
        return null;
    }

    @Override
    public JSONObject asBatchedJSON() {
        JSONObject requestData = asJSON();
        removeCommonParams(requestData);
        return requestData;
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        Map<String, Object> data = getArgs();
        // Both columns are always written; a missing value goes in as whatever MapUtil returns.
        contentValues.put("experiment_name", MapUtil.getResponseDataItem(data, String.class, "experiment_name"));
        contentValues.put("expected_variant", MapUtil.getResponseDataItem(data, Integer.class, "expected_variant"));
        return contentValues;
    }

    @Override
    public String groupCode() {
        String eid = getArg(String.class, "experiment_name", "");
        // Missing parts fall back to "" and 0; name "btn" with variant 2 gives "experiment:btn:2".
        Integer vid = getArg(Integer.class, "expected_variant", Integer.valueOf(0));
        return String.format(Locale.US, "experiment:%s:%d", eid, vid);
    }

    /**
     * Unlike CountRequest.absorb, the argument's class is not checked.
     */
    @Override
    public void absorb(Batchable request) {
        // only older request data remains
    }

}
