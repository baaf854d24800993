/*
 * Counter event that can be queued and merged before sending. The constructor stores a count of 1
 * plus up to six string keys as key1 to key6. groupCode builds an identity from those keys so
 * matching counters can be found, and absorb adds another counter's count to this one.
 * asBatchedJSON supplies its entry in a batch's "counter" array. getContentValues returns the keys
 * and optional country as ContentValues.
 */
package com.ralvonix.apiclient.api.batchable;

import android.content.ContentValues;

import com.ralvonix.apiclient.api.JanaApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.models.Batchable;
import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.apiclient.util.StringUtil;

import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class CountRequest extends JanaApiRequest<JanaApiResponse> implements Batchable {

    public CountRequest(String... keyValueArray) {
        addArg("count", 1);
        // Values past the sixth are ignored: ("a","b") sets key1="a" and key2="b", and a seventh
        // value would be dropped.
        for (int i = 0; i < 6 && i < keyValueArray.length; i += 1) {
            addArg(String.format(Locale.US, "key%d", i + 1), keyValueArray[i]);
        }
    }

    @Override
    public String batchType() {
        return "counter";
    }

    @Override
    protected String endpoint() {
        return "v1/counter";
    }

    @Override
    protected JanaApiResponse parseResponse(Response httpResponse) {
        return null;
    }

    @Override
    public JSONObject asBatchedJSON() {
        JSONObject requestData = asJSON();
        removeCommonParams(requestData);
        return requestData;
    }

    public ContentValues getContentValues() {
        Map<String, Object> data = getArgs();
        ContentValues contentValues = new ContentValues();
        // All six key columns are written even when unset, using whatever MapUtil returns for a
        // missing key.
        for (int i = 0; i < 6; i += 1) {
            String key = String.format(Locale.US, "key%d", i + 1);
            contentValues.put(key, MapUtil.getResponseDataItem(data, String.class, key));
        }
        String country = MapUtil.getResponseDataItem(data, String.class, "country");
        // The country column is added only when StringUtil.isEmpty reports it non-empty.
        if (!StringUtil.isEmpty(country)) {
            contentValues.put("country", country);
        }
        return contentValues;
    }

    public void addCountry(String country) {
        addArg("country", country);
    }

    @Override
    public String groupCode() {
        // Missing keys appear as empty values: keys ("a") give
        // "counter:<key1:a><key2:><key3:><key4:><key5:><key6:>". Country and count are not
        // included, so counters that differ only in country share a code.
        StringBuilder buffer = new StringBuilder("counter:");
        for (int i = 0; i < 6; i += 1) {
            String key = String.format(Locale.US, "key%d", i + 1);
            String value = getArg(String.class, key, "");
            buffer.append(String.format(Locale.US, "<%s:%s>", key, value));
        }
        return buffer.toString();
    }

    @Override
    public void absorb(Batchable request) {
        // The class check is exact, so a subclass of CountRequest is rejected as well.
        if (request.getClass() != CountRequest.class) {
            throw new IllegalArgumentException();
        }
        CountRequest other = (CountRequest) request;
        // Counts are unboxed to int; counts of 2 and 3 leave this request at 5, and other is
        // unchanged.
        int count = getArg(Integer.class, "count");
        int otherCount = other.getArg(Integer.class, "count");
        addArg("count", count + otherCount);
    }

}
