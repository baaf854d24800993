/*
 * Base for parsed API replies. The constructor runs parseResponse, which reads the HTTP body as a
 * JSON object and keeps both the raw JSONObject and a nested Map/List copy. It then fills
 * experiment data, subclass extras and any error from that map. verifyResponseSignature can later
 * check the raw JSON's checksum field against a hash suffixed with the device's Android ID.
 * Callers read values through getResponseDataItem, which defers to MapUtil with an optional
 * default.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.ralvonix.apiclient.api.exceptions.BadJSONError;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.ralvonix.apiclient.util.JSONHasher;
import com.ralvonix.apiclient.util.MapUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JanaApiResponse {

    /**
     * Top-level keys read from the reply JSON.
     */
    public static final String ERROR = "error";
    public static final String CHECKSUM = "checksum";
    public static final String EXPERIMENT_DATA = "experiment_data";
    public static final String EXPERIMENT_METADATA = "experiment_metadata";

    private static final String TAG = JanaApiResponse.class.getSimpleName();

    public interface Callback {
        public void onResponse(JanaApiResponse response);
    }

    public interface FailureCallback {
        void onFailure();
    }

    /**
     * Set by parseExperimentData; stays null when there was no response, the status code was not
     * positive, or parsing threw before that step.
     */
    private ExperimentData experimentData;

    protected JSONObject rawResponseData = null;
    protected Map<String, Object> responseData = new HashMap<>();
    protected JanaApiError error = null;
    /**
     * Read through isSuccessful(), which also requires that no error was parsed.
     */
    protected boolean isSuccessful =  false;

    public JanaApiResponse(Response httpResponse) {
        // Runs inside the superclass constructor, so a subclass's parseExtra executes before that
        // subclass's own field initializers and constructor body.
        parseResponse(httpResponse);
    }

    public boolean isSuccessful() {
        // A 2xx reply whose body carried an error object still counts as unsuccessful.
        return isSuccessful && !hasError();
    }

    protected void setSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean hasError() {
        return error != null;
    }

    public JanaApiError getError() {
        return error;
    }

    public void setError(JanaApiError error) {
        this.error = error;
    }

    public void parseResponse(Response httpResponse) {
        // A null response marks a transport failure, as ResponseCallback passes; the maps stay
        // empty and error stays null, so hasError is false while isSuccessful is false.
        if (httpResponse == null) {
            setSuccessful(false);
        } else {
            try {
                setSuccessful(httpResponse.isSuccessful());
                // The body is read only for a positive status code; otherwise it is just closed if
                // present.
                if (httpResponse.code() > 0) {
                    // A body that is not a JSON object, such as empty text or an array, throws
                    // JSONException and goes to the catch below.
                    rawResponseData = new JSONObject(httpResponse.body().string());
                    responseData = jsonToMap(rawResponseData);
                    parseExperimentData();
                    parseExtra();
                    // The error is set last, from the "error" object; parseError turns any
                    // exception into null, meaning no error.
                    setError(parseError((Map<String, Object>) MapUtil.getResponseDataItem(responseData, Map.class, ERROR)));
                } else if (httpResponse.body() != null) {
                    httpResponse.body().close();
                }
            } catch (JSONException | IOException e) {
                Log.e(TAG, e.getMessage(), e);
                setSuccessful(false);
                setError(new BadJSONError());
            }
        }
    }

    public boolean verifyResponseSignature(Context context) {
        boolean success = false;
        try {
            // No raw data or no checksum field counts as unverified.
            if (rawResponseData == null || !rawResponseData.has(CHECKSUM)) {
                return false;
            }
            // Copies via the string form so removing the checksum leaves rawResponseData intact;
            // the hash covers every other top-level field.
            JSONObject checkObject = new JSONObject(rawResponseData.toString());
            checkObject.remove(CHECKSUM);
            String correctChecksum = JSONHasher.hashWithSuffix(checkObject, Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // Compares against the checksum in responseData; a hashing or JSON exception leaves
            // success false.
            success = correctChecksum.equals((String) getResponseDataItem(String.class, CHECKSUM));
        } catch (NoSuchAlgorithmException | JSONException e) {
            // Do nothing
        }
        return success;
    }

    public void parseExperimentData() {
        // Either map may be absent; the null default is then passed on to ExperimentData.
        Map<String, Object> experimentDataMap = getResponseDataItem(Map.class, EXPERIMENT_DATA);
        Map<String, Object> experimentMetaData = getResponseDataItem(Map.class, EXPERIMENT_METADATA);
        experimentData = new ExperimentData(experimentDataMap, experimentMetaData);
    }

    public ExperimentData getExperimentData() {
        return experimentData;
    }

    /**
     * Returns null both when getError yields nothing and when it throws, so a malformed error
     * object is treated as no error.
     */
    protected JanaApiError parseError(Map<String, Object> errorMap) {
        JanaApiError error = null;

        try {
            error = JanaApiError.getError(errorMap);
        } catch (Exception e) {
            //We really couldn't parse the error.
            Log.d(TAG, e.getMessage(), e);
        }

        return error;
    }
    /**
     * Hook for subclasses; it runs after responseData and experimentData are filled but before the
     * error is set.
     */
    protected void parseExtra() {

    }

    public boolean hasResponseDataItem(String key) {
        return responseData != null && responseData.containsKey(key);
    }

    /**
     * The cast is unchecked, so if the type argument does not match T, the ClassCastException
     * appears where the result is used.
     */
    public <T> T getResponseDataItem(Class type, String key) {
        return (T) getResponseDataItem(type, key, null);
    }

    public <T> T getResponseDataItem(Class type, String key, T defaultValue) {
        return (T) MapUtil.getResponseDataItem(this.responseData, type, key, defaultValue);
    }

    /**
     * Convert a JSONObject to a Map object
     * @param json A JSON Object
     * @return The converted Map
     * @throws JSONException
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();
        // JSONObject.NULL is the library's sentinel for JSON null; it yields an empty map.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Convert a JSONObject to a HashMap
     *
     * @param object    The JSONObject to be converted to a Map
     * @return          The converted Map object
     * @throws JSONException
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // Recursive: a nested JSONArray becomes a List and a nested JSONObject becomes a Map;
        // other values, JSONObject.NULL included, are kept as they are. For example,
        // {"a":[1,{"b":2}]} becomes a -> [1, {b=2}].
        Map<String, Object> map = new HashMap();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Convert a JSONArray to a List
     *
     * @param array     The JSONArray to be converted to a List object
     * @return          The converted List object
     * @throws JSONException
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        // Same recursion for arrays, keeping element order.
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

}
