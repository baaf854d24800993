package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.JSONUtils;
import com.ralvonix.apiclient.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Subclasses add args and supply endpoint and parseResponse. The client builds the POST, sends it
 * and calls parse. All args go out as one JSON body.
 */
public abstract class JanaApiRequest<R extends JanaApiResponse> {

    private static final String TAG = JanaApiRequest.class.getSimpleName();
    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");

    private R response;
    /**
     * After build this also holds the common params. getArgs and requestData return shallow
     * copies.
     */
    private Map<String, Object> args = new HashMap<String, Object>();

    protected JanaApiRequest() { }

    /**
     * Overwrites caller args with these six names. Runs on every build, so request_timestamp
     * reflects the latest one.
     */
    private void addCommonParams(JanaApiClient client){
        args.put("hardware_id", client.getDeviceId());
        args.put("app_id", client.getAppId());
        args.put("app_version", client.getAppVersion());
        args.put("request_timestamp", Clock.getInstance().getTime());
        args.put("country_version", client.getCountryVersion());
        args.put("instance_id", client.getInstanceID());
    }

    /**
     * Add an argument to this request
     * 
     * @param arg
     *            name of the argument
     * @param value
     *            value of the argument
     */
    protected final void addArg(String arg, Object value) {
        args.put(arg, value);
    }

    /**
     * Remove an argument from this request
     * 
     * @param arg
     *            name of the argument to remove
     */
    protected final void delArg(String arg) {
        args.remove(arg);
    }

    /**
     * @return a copy of all of the arguments as a map
     */
    protected final Map<String, Object> getArgs() {
        return new HashMap<String, Object>(args);
    }

    /**
     * Gets an argument of this request
     * 
     * @param type
     *            type of the argument
     * @param name
     *            name of the argument
     * @param <T>
     *            generic type representing the type parameter
     * @return the data
     */
    protected final <T> T getArg(Class type, String name) {
        return (T) MapUtil.getResponseDataItem(args, type, name);
    }

    /**
     * Gets an argument of this request
     * 
     * @param type
     *            type of the argument
     * @param name
     *            name of the argument
     * @param def
     *            default value of the argument
     * @param <T>
     *            generic type representing the type parameter
     * @return the data
     */
    protected final <T> T getArg(Class type, String name, T def) {
        return (T) MapUtil.getResponseDataItem(args, type, name, def);
    }

    /**
     * @param obj
     *            the JSON object whose hardware id, app id, app version,
     *            timestamp and country version will be removed
     */
    protected void removeCommonParams(JSONObject obj) {
        obj.remove("hardware_id");
        obj.remove("app_id");
        obj.remove("app_version");
        obj.remove("request_timestamp");
        obj.remove("country_version");
    }

    /**
     * @return the endpoint to which this request will be sent
     */
    protected abstract String endpoint();

    /**
     * @param response
     *            HTTP response from the server, or null if the call failed
     */
    protected abstract R parseResponse(Response response);

    /**
     * @return the response from this request
     */
    public final R getResponse() {
        return response;
    }

    /**
     * Get this request in JSON format
     * 
     * @return the JSON request object
     */
    public JSONObject asJSON() {
        return JSONUtils.mapToJSON(args);
    }

    /**
     * @return the argument map representing this request
     */
    public Map<String, Object> requestData() {
        return new HashMap<String, Object>(args);
    }

    public RequestBody body() {
        // The JSON is sent with a UTF-8 content type.
        return RequestBody.create(JSON_MEDIA_TYPE, asJSON().toString());
    }

    public String getUrl(JanaApiClient client) {
        return client.getBaseUri() + endpoint();
    }

    /**
     * Common params are put into args before serializing, so asJSON includes them after any build.
     * Requests are always POST.
     */
    public Request build(JanaApiClient client) {
        addCommonParams(client);
        return new Request.Builder()
                .url(getUrl(client))
                .post(body())
                .build();
    }

    /**
     * Replaces any earlier response. A null rawResponse is passed through to parseResponse.
     */
    public final void parse(final Response rawResponse) {
        response = parseResponse(rawResponse);
    }

}
