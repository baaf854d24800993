/*
 * Base for the feed server's requests: a subclass names its endpoint, adds query parameters and
 * turns the raw HTTP response into its typed result. Parameters sit in a key-sorted map, so the
 * plain query string in the URL and the encoded one that is signed list them in the same order.
 * The client calls setDefaultQueryParams, then builds the URL, then calls setHeaders, then parse,
 * whose result getResponse returns.
 */
package com.alrarel.browser.api.dailyhunt;

import android.util.Base64;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.UserIdHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;

public abstract class DailyHuntRequest<T extends DailyHuntResponse> {
    private SortedMap<String,Object> queryParams = new TreeMap<>();
    private String verb;
    private T response;
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    /**
     * Filled anew on each setHeaders call; afterwards it holds the two header values that were
     * sent.
     */
    public Map<String, String> headers;

    public DailyHuntRequest(String verb) {
        this.verb = verb;
    }

    public abstract T parseResponse(Response rawResponse);
    public abstract String endpoint();

    protected void addQueryParam(String name, Object value) {
        queryParams.put(name, value);
    }

    public void setDefaultQueryParams() {
        addQueryParam("ts", System.currentTimeMillis());
        addQueryParam("puid", UserIdHelper.getUserId());
        addQueryParam("partner", DailyHuntApiClient.PARTNER_CODE);
    }

    public Headers setHeaders(){
        headers = new HashMap<>();
        headers.put("Authorization", "key=" + DailyHuntApiClient.API_KEY);
        // Android's Base64.DEFAULT ends its text with a newline, which trim removes so the header
        // value stays valid.
        headers.put("Signature", getSignature(generateSignatureBase()) .trim());

        Headers.Builder headersBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet())
            headersBuilder.add(entry.getKey(), entry.getValue());

        return headersBuilder.build();
    }

    public Object getQueryParam(String name) {
        return queryParams.get(name);
    }

    private String buildQueryString(boolean encode) {
        StringBuilder builder = new StringBuilder();

        // Entries come out in key order: with only the defaults the result is
        // partner=P&puid=U&ts=T, and each entry is first written with a trailing '&'.
        for (Map.Entry<String,Object> entry : queryParams.entrySet()) {
            String key = entry.getKey();
            if (encode)key = urlEncode(key);
            builder.append(key);
            builder.append("=");

            String value = entry.getValue().toString();
            if (encode)value = urlEncode(value);
            builder.append(value);
            builder.append("&");
        }

        // Drops the final '&'; the client adds three defaults before this runs, so there is one to
        // remove.
        builder.deleteCharAt(builder.length() - 1);
        return  builder.toString();
    }

    protected String buildQueryStringForRequest() {
        return buildQueryString(false);
    }

    protected String generateSignatureBase() {
        // For a GET with only the defaults, the signed text is partner=P&puid=U&ts=TGET, with the
        // verb appended without a separator.
        return buildQueryString(true) + verb.toUpperCase(Locale.getDefault());
    }

    private String urlEncode(String value) {
        try {
            // If UTF-8 were unsupported, the catch would leave the value unencoded; every JVM must
            // support UTF-8, so that path is not reached.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return value;
    }

    private String getSignature(String signatureBase){
        // get an hmac_sha1 key from the raw key bytes
        try {
            SecretKeySpec signingKey = new SecretKeySpec(DailyHuntApiClient.SECRET_KEY.getBytes(), HMAC_SHA1_ALGORITHM);

            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(signatureBase.getBytes());
            return Base64.encodeToString(rawHmac, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException|InvalidKeyException e) {
            // If the algorithm is missing or the key is rejected, the failure is counted and an
            // empty signature is sent.
            CounterClient.count(TrackingStrings.DAILYHUNT, TrackingStrings.ERROR, TrackingStrings.REQUEST, TrackingStrings.FAILED_CHECKSUM);
            return "";
        }
    }

    public void parse(Response rawResponse) {
        response = parseResponse(rawResponse);
    }

    public String getBaseURL() {
        // A run or test may choose the server with the system property alrarel.dailyhunt.uri
        // (e.g. the stand-in in stubs/apiserver); otherwise DailyHunt's own host.
        return System.getProperty("alrarel.dailyhunt.uri", "http://feed.dailyhunt.in/api/");
    }

    public T getResponse() {
        return response;
    }

    public String getBodyAsJson() throws JSONException {
        return "";
    }
}
