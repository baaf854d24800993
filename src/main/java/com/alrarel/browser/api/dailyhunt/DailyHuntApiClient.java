/*
 * Runs signed news-feed requests on the calling thread and hands each raw response back to the
 * request for parsing. One lazily created, replaceable instance holds an HTTP client derived from
 * the app's shared one, but with its own persistent cookie jar. Each call first stamps the
 * request's default query parameters, then builds the URL and signed headers from them.
 */
package com.alrarel.browser.api.dailyhunt;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.alrarel.browser.utilities.HttpUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DailyHuntApiClient {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DailyHuntApiClient instance;

    /**
     * Read by the request base class for the Authorization header, the HMAC signing key and the
     * partner query parameter.
     */
    protected static String API_KEY = "YOUR_API_KEY";
    protected static String SECRET_KEY = "YOUR_SECRET_KEY";
    protected static String PARTNER_CODE = "YOUR_PARTNER_CODE";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client;

    public static DailyHuntApiClient getInstance() {
        if (instance == null) {
            synchronized (DailyHuntApiClient.class) {
                if (instance == null) {
                    instance = new DailyHuntApiClient();
                }
            }
        }

        return instance;
    }

    public static void setInstance(DailyHuntApiClient newInstance) {
        instance = newInstance;
    }

    protected DailyHuntApiClient() {
        client = HttpUtil.getSharedClient().newBuilder()
                        .cookieJar(new DailyHuntCookieJar())
                        .build();
    }

    /**
     * Any failure is logged and the request is parsed with null, so callers always get the request
     * back and read the outcome from getResponse.
     */
    public <T extends DailyHuntRequest> T doGetRequestBlocking(T request) {
        try {
            Request rawRequest = buildRawRequest(request);
            Response rawResponse = client.newCall(rawRequest).execute();
            request.parse(rawResponse);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            request.parse(null);
        }

        return request;
    }

    public <T extends DailyHuntRequest> T doPostRequestBlocking(T request) {
        try {
            RequestBody body = RequestBody.create(JSON, request.getBodyAsJson());
            Request rawRequest = buildRawRequest(request, body);
            Response rawResponse = client.newCall(rawRequest).execute();
            request.parse(rawResponse);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            request.parse(null);
        }

        return request;
    }

    protected Request buildRawRequest(DailyHuntRequest request, RequestBody body) {
        // Must come before the URL and header steps, since both the query string and the signature
        // are built from these parameters.
        request.setDefaultQueryParams();

        Request.Builder builder = new Request.Builder()
                .url(request.getBaseURL() + request.endpoint() + "?" + request.buildQueryStringForRequest())
                .headers(request.setHeaders());
        if (body != null) {
            builder = builder.post(body);
        }
        return builder.build();
    }

    protected Request buildRawRequest(DailyHuntRequest request) {
        return buildRawRequest(request, null);
    }
}
