package com.ralvonix.apiclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.api.batchable.CountRequest;
import com.ralvonix.apiclient.api.batchable.ExperimentRequest;
import com.ralvonix.apiclient.api.exceptions.AppVersionTooLowException;
import com.ralvonix.apiclient.api.exceptions.DeviceAlreadyRegistered;
import com.ralvonix.apiclient.api.exceptions.DeviceNotFound;
import com.ralvonix.apiclient.api.exceptions.InvalidSignature;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.api.exceptions.MissingPhoneData;
import com.ralvonix.apiclient.api.exceptions.RegistrationComplete;
import com.ralvonix.apiclient.api.exceptions.TopupRateLimitException;
import com.ralvonix.apiclient.api.experiments.ExperimentDataRequest;
import com.ralvonix.apiclient.models.BatchQueue;
import com.ralvonix.apiclient.models.Batchable;
import com.ralvonix.apiclient.util.JSONHasher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the client's comments state: how requests are signed and replies checked, how errors
 * map and reach handlers, how batchables merge, and when gzip applies.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    private static String sha1Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA1").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A signed request with args of the test's choosing. */
    static class ArgsRequest extends SignedJanaApiRequest<JanaApiResponse> {
        ArgsRequest(Map<String, Object> args) {
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                addArg(arg.getKey(), arg.getValue());
            }
        }

        @Override
        protected String endpoint() {
            return "v1/test";
        }

        @Override
        protected JanaApiResponse parseResponse(Response response) {
            return null;
        }
    }

    private static JSONObject bodyJson(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new JSONObject(buffer.readUtf8());
    }

    @Test
    public void signatureIsSha1OverSortedKeysAndValuesWithNestedValuesInOrder() throws Exception {
        // keys sorted, nested objects sorted too, arrays in index order; 1 and "1" hash alike
        JSONObject json = new JSONObject("{\"b\":{\"y\":2,\"x\":\"1\"},\"a\":[1,\"z\",{\"k\":true}]}");
        assertEquals(sha1Hex("a1zktruebx1y2"), JSONHasher.hash(json));
        assertEquals(JSONHasher.hash(new JSONObject("{\"n\":1}")), JSONHasher.hash(new JSONObject("{\"n\":\"1\"}")));
        // the suffix goes once, after the top-level fields
        assertEquals(sha1Hex("a1zktruebx1y2salt"), JSONHasher.hashWithSuffix(json, "salt"));

        Map<String, Object> args = new HashMap<>();
        args.put("whole", 2.0d);
        args.put("half", 2.5d);
        ArgsRequest request = new ArgsRequest(args);
        JSONObject first = bodyJson(request.body());
        // whole doubles go out as whole numbers, others stay
        assertEquals("2", first.get("whole").toString());
        assertEquals("2.5", first.get("half").toString());
        assertEquals(sha1Hex("half2.5whole2"), first.getString("signature"));
        // signing again does not hash the earlier signature in
        assertEquals(first.getString("signature"), bodyJson(request.body()).getString("signature"));
    }

    private static Response reply(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("reply")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }

    @Test
    public void replyChecksumIsSaltedWithTheAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject data = new JSONObject("{\"points\":40,\"user\":{\"id\":\"u1\"}}");
        String checksum = JSONHasher.hashWithSuffix(data, "a1b2c3");

        data.put("checksum", checksum);
        assertTrue(new ExperimentDataRequest.ExperimentDataResponse(reply(200, data.toString()))
                .verifyResponseSignature(app));
        data.put("points", 41);
        assertFalse(new ExperimentDataRequest.ExperimentDataResponse(reply(200, data.toString()))
                .verifyResponseSignature(app));
        data.remove("checksum");
        assertFalse(new ExperimentDataRequest.ExperimentDataResponse(reply(200, data.toString()))
                .verifyResponseSignature(app));
        // a checksum made without the salt fails too
        data.put("checksum", JSONHasher.hash(new JSONObject("{\"points\":41,\"user\":{\"id\":\"u1\"}}")));
        assertFalse(new ExperimentDataRequest.ExperimentDataResponse(reply(200, data.toString()))
                .verifyResponseSignature(app));
    }

    private static Map<String, Object> error(String json) throws Exception {
        return JanaApiResponse.jsonToMap(new JSONObject(json));
    }

    @Test
    public void errorNamesMapToTheirClassesAndUnknownOnesToThePlainError() throws Exception {
        assertNull(JanaApiError.getError(null));
        assertSame(DeviceNotFound.class, JanaApiError.getError(error("{\"name\":\"DeviceNotFound\"}")).getClass());
        assertSame(DeviceAlreadyRegistered.class,
                JanaApiError.getError(error("{\"name\":\"DeviceAlreadyRegistered\"}")).getClass());
        // the server's InvalidSignatureException is the InvalidSignature class
        JanaApiError signature = JanaApiError.getError(error("{\"name\":\"InvalidSignatureException\"}"));
        assertSame(InvalidSignature.class, signature.getClass());
        assertEquals("InvalidSignatureException", signature.getName());
        assertEquals(R.string.topup_rate_limit,
                JanaApiError.getError(error("{\"name\":\"TopupRateLimitException\"}")).getMessageId());
        assertSame(TopupRateLimitException.class,
                JanaApiError.getError(error("{\"name\":\"TopupRateLimitException\"}")).getClass());

        // unlisted name: plain error keeping the name; no name: unknown_error
        JanaApiError unknown = JanaApiError.getError(error("{\"name\":\"Brand New\",\"message\":\"later\"}"));
        assertSame(JanaApiError.class, unknown.getClass());
        assertEquals("Brand New", unknown.getName());
        assertEquals("later", unknown.getMessage());
        assertEquals(R.string.api_client_error, unknown.getMessageId());
        assertEquals("unknown_error", JanaApiError.getError(error("{}")).getName());
        assertNull(JanaApiError.getError(error("{}")).getMessage());

        // errors with payload fields read them, with their defaults when absent
        AppVersionTooLowException tooLow = (AppVersionTooLowException) JanaApiError.getError(error(
                "{\"name\":\"AppVersionTooLowException\",\"minimum_app_version\":1200}"));
        assertEquals(1200, tooLow.getMinimumSupportedVersion());
        assertEquals(0, tooLow.getMinimumSuggestedVersion());
        assertNull(tooLow.getUrlForApkDownload());
        assertEquals(R.string.app_version_too_low, tooLow.getMessageId());
        RegistrationComplete complete = (RegistrationComplete) JanaApiError.getError(error(
                "{\"name\":\"RegistrationComplete\",\"user_id\":\"u7\",\"user_prepaid\":true}"));
        assertEquals("u7", complete.getUserId());
        assertTrue(complete.isUserPrepaid());
        assertFalse(complete.hasReceivedLuckyPrecredit());
        assertEquals("+911234", ((MissingPhoneData) JanaApiError.getError(error(
                "{\"name\":\"MissingPhoneData\",\"phone_number\":\"+911234\"}"))).getPhoneNumber());
    }

    @Test
    public void oneHandlerPerErrorClassUntilCleared() throws Exception {
        JanaApiClient client = JanaApiClient.getInstance("http://localhost/api/", "d", "a", 1, "in",
                false, "i", RuntimeEnvironment.getApplication());
        ExceptionHandler<DeviceNotFound> first = new ExceptionHandler<DeviceNotFound>() {
            @Override
            public void onException(DeviceNotFound error) {
            }
        };
        ExceptionHandler<DeviceNotFound> second = new ExceptionHandler<DeviceNotFound>() {
            @Override
            public void onException(DeviceNotFound error) {
            }
        };
        client.setExceptionHandler(DeviceNotFound.class, first);
        // the same handler again is allowed, another one is refused
        client.setExceptionHandler(DeviceNotFound.class, first);
        try {
            client.setExceptionHandler(DeviceNotFound.class, second);
            fail();
        } catch (RuntimeException expected) {
        }
        client.clearExceptionhandler(DeviceNotFound.class);
        client.setExceptionHandler(DeviceNotFound.class, second);
    }

    @Test
    public void batchablesMergeByGroupAndMergedGroupsMoveToTheEnd() throws Exception {
        // only six keys are kept; count, country and further values are not part of the group
        CountRequest a = new CountRequest("a", "b", "c", "d", "e", "f", "g");
        assertEquals("counter:<key1:a><key2:b><key3:c><key4:d><key5:e><key6:f>", a.groupCode());
        assertFalse(a.asBatchedJSON().has("key7"));
        CountRequest b = new CountRequest("x");
        b.addCountry("IN");
        assertEquals("counter:<key1:x><key2:><key3:><key4:><key5:><key6:>", b.groupCode());
        assertEquals("experiment:exp:3", new ExperimentRequest("exp", 3).groupCode());

        BatchQueue queue = new BatchQueue();
        queue.add(a);
        queue.add(b);
        queue.add(new CountRequest("a", "b", "c", "d", "e", "f", "other"));
        queue.add(new ExperimentRequest("exp", 3));
        queue.add(new ExperimentRequest("exp", 3));
        assertEquals(3, queue.size());
        List<Batchable> taken = queue.take(2);
        assertSame(b, taken.get(0));
        assertSame(a, taken.get(1));
        assertEquals(2, a.asBatchedJSON().getInt("count"));
        assertEquals(1, queue.take(5).size());
        assertTrue(queue.take(5).isEmpty());

        // a count absorbs only plain counts
        try {
            a.absorb(new ExperimentRequest("exp", 1));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bothGzipInterceptorsCompressOnceAndLeaveEncodedBodiesAlone() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            Interceptor[] twins = {new com.ralvonix.apiclient.gzip.GzipRequestInterceptor(),
                    new com.ralvonix.apiclient.interceptors.GzipRequestInterceptor()};
            for (Interceptor interceptor : twins) {
                OkHttpClient http = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"k\":\"v\"}");

                server.enqueue(new MockResponse());
                http.newCall(new Request.Builder().url(server.url("/")).post(body).build()).execute().close();
                RecordedRequest sent = server.takeRequest();
                assertEquals("gzip", sent.getHeader("Content-Encoding"));
                assertEquals("application/json; charset=utf-8", sent.getHeader("Content-Type"));
                Buffer plain = new Buffer();
                GzipSource source = new GzipSource(sent.getBody());
                while (source.read(plain, 8192) != -1) {
                }
                assertEquals("{\"k\":\"v\"}", plain.readUtf8());

                server.enqueue(new MockResponse());
                http.newCall(new Request.Builder().url(server.url("/")).header("Content-Encoding", "br")
                        .post(body).build()).execute().close();
                sent = server.takeRequest();
                assertEquals("br", sent.getHeader("Content-Encoding"));
                assertEquals("{\"k\":\"v\"}", sent.getBody().readUtf8());
            }
        } finally {
            server.shutdown();
        }
    }
}
