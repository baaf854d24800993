package com.ralvonix.apiclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ralvonix.apiclient.api.exceptions.DeviceNotFound;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.api.experiments.ExperimentDataRequest;
import com.ralvonix.apiclient.api.experiments.ExperimentMetaDataRequest;
import com.ralvonix.apiclient.models.DeviceInfo;
import com.ralvonix.apiclient.models.TelephonyInfo;
import com.ralvonix.apiclient.util.Clock;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.GzipSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The client's jobs against a local server: signed requests, error mapping, batches, gzip,
 * device and network info.
 */
@RunWith(RobolectricTestRunner.class)
public class JanaApiClientTest {
    private MockWebServer server;
    /** Replies taken in order; "{}" with 200 once empty. */
    private final ConcurrentLinkedQueue<MockResponse> replies = new ConcurrentLinkedQueue<>();
    private final List<JanaApiClient> clients = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse next = replies.poll();
                return next != null ? next : new MockResponse().setBody("{}");
            }
        });
        server.start();
        Clock.setClock(new Clock() {
            @Override
            public long getTime() {
                return 1700000000000L;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        for (JanaApiClient client : clients) {
            ((ScheduledThreadPoolExecutor) field(client, "scheduler")).shutdownNow();
            ((Handler) field(client, "handler")).getLooper().quit();
        }
        Clock.setClock(null);
        server.shutdown();
    }

    /** Built as the browser's ApiClient builds it, pointed at the local server. */
    private JanaApiClient newClient(boolean gzip) throws Exception {
        JanaApiClient client = JanaApiClient.getInstance(server.url("/api/").toString(), "device-1",
                "com.alrarel.browser", 1115, "in", gzip, "instance-1", app);
        clients.add(client);
        // The first scheduled flush runs at once; wait until it is done and the next is 15 s away.
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) field(client, "scheduler");
        for (int i = 0; i < 200; i++) {
            if (!scheduler.getQueue().isEmpty()
                    && ((java.util.concurrent.Delayed) scheduler.getQueue().peek()).getDelay(TimeUnit.SECONDS) > 10) {
                return client;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("first flush did not run");
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = JanaApiClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Waits until the client's handler thread has run everything posted so far. */
    private static void idle(JanaApiClient client) throws Exception {
        shadowOf(((Handler) field(client, "handler")).getLooper()).idle();
    }

    private RecordedRequest take() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    private static String sha1Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA1").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The signature of a flat body: SHA-1 over key and value text, keys sorted, without "signature". */
    private static String expectedFlatSignature(JSONObject body) throws Exception {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("signature")) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append(body.get(key));
        }
        return sha1Hex(text.toString());
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, online,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void signedRequestGoesToBaseUriPlusEndpointAndItsReplyIsParsed() throws Exception {
        JanaApiClient client = newClient(false);
        replies.add(new MockResponse().setBody(
                "{\"experiment_data\":{\"browser_record_device_info\":1,\"promo_codes_ff\":\"2\"}}"));

        ExperimentDataRequest request = client.doRequest(new ExperimentDataRequest());

        RecordedRequest sent = take();
        assertEquals("POST", sent.getMethod());
        assertEquals("/api/v1/experiments", sent.getPath());
        assertEquals("com.alrarel.browser", sent.getHeader("X-App-Id"));
        assertEquals("1115", sent.getHeader("X-App-Version"));
        assertTrue(sent.getHeader("Content-Type").startsWith("application/json"));
        JSONObject body = new JSONObject(sent.getBody().readUtf8());
        assertEquals("device-1", body.getString("hardware_id"));
        assertEquals("com.alrarel.browser", body.getString("app_id"));
        assertEquals(1115, body.getInt("app_version"));
        assertEquals(1700000000000L, body.getLong("request_timestamp"));
        assertEquals("in", body.getString("country_version"));
        assertEquals("instance-1", body.getString("instance_id"));
        assertEquals(expectedFlatSignature(body), body.getString("signature"));

        ExperimentDataRequest.ExperimentDataResponse response = request.getResponse();
        assertTrue(response.isSuccessful());
        assertEquals(Integer.valueOf(1), response.getExperimentData().getExperimentVariant("browser_record_device_info"));
        assertEquals(Integer.valueOf(2), response.getExperimentData().getExperimentVariant("promo_codes_ff"));
    }

    @Test
    public void errorReplyBecomesItsExceptionAndRunsOnlyThatHandlerBeforeTheCallback() throws Exception {
        JanaApiClient client = newClient(false);
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        client.setExceptionHandler(DeviceNotFound.class, new ExceptionHandler<DeviceNotFound>() {
            @Override
            public void onException(DeviceNotFound error) {
                calls.add("handler:" + error.getMessage());
            }
        });
        // a handler of the parent class is not reached by a subclass's error
        client.setExceptionHandler(JanaApiError.class, new ExceptionHandler<JanaApiError>() {
            @Override
            public void onException(JanaApiError error) {
                calls.add("parent handler:" + error.getName());
            }
        });
        replies.add(new MockResponse().setResponseCode(404)
                .setBody("{\"error\":{\"name\":\"DeviceNotFound\",\"message\":\"no such device\"}}"));
        final CountDownLatch done = new CountDownLatch(1);
        final JanaApiResponse[] received = new JanaApiResponse[1];

        client.doRequest(new ExperimentMetaDataRequest("exp"), new JanaApiResponse.Callback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                calls.add("callback");
                received[0] = response;
                done.countDown();
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                calls.add("failure");
                done.countDown();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("/api/v1/experiment_meta_data", take().getPath());
        assertEquals(java.util.Arrays.asList("handler:no such device", "callback"), calls);
        assertFalse(received[0].isSuccessful());
        assertTrue(received[0].getError() instanceof DeviceNotFound);
        assertEquals("DeviceNotFound", received[0].getError().getName());
        assertEquals(com.ralvonix.apiclient.R.string.api_client_error, received[0].getError().getMessageId());

        // an unknown name reaches the plain JanaApiError handler
        calls.clear();
        replies.add(new MockResponse().setBody("{\"error\":{\"name\":\"SomethingNew\"}}"));
        ExperimentDataRequest request = client.doRequest(new ExperimentDataRequest());
        assertEquals(java.util.Arrays.asList("parent handler:SomethingNew"), calls);
        assertFalse(request.getResponse().isSuccessful());
    }

    @Test
    public void unreadableReplyAndBrokenConnectionAreFailures() throws Exception {
        JanaApiClient client = newClient(false);
        replies.add(new MockResponse().setBody("<html>busy</html>"));
        ExperimentDataRequest request = client.doRequest(new ExperimentDataRequest());
        assertFalse(request.getResponse().isSuccessful());
        assertTrue(request.getResponse().getError() instanceof com.ralvonix.apiclient.api.exceptions.BadJSONError);

        // the blocking call parses null: unsuccessful, no error
        replies.add(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        request = client.doRequest(new ExperimentDataRequest());
        assertFalse(request.getResponse().isSuccessful());
        assertNull(request.getResponse().getError());

        // the callback variant calls only the failure callback
        replies.add(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        client.doRequest(new ExperimentDataRequest(), new JanaApiResponse.Callback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                calls.add("callback");
                done.countDown();
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                calls.add("failure");
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("failure"), calls);
    }

    private static JSONObject batchOf(RecordedRequest sent) throws Exception {
        assertEquals("/api/v1/batch", sent.getPath());
        return new JSONObject(sent.getBody().readUtf8());
    }

    @Test
    public void batchablesQueueAndFlushAsOneSignedBatch() throws Exception {
        JanaApiClient client = newClient(false);
        client.count(app, "page_load", "news");
        client.count(app, "page_load", "news");
        client.countPreReg(app, "IN", "install", "play");
        client.trackExperimentVariant(app, "promo_codes_ff", 2);
        idle(client);
        assertEquals(0, server.getRequestCount());

        client.flushBatchablesAsync(app);

        JSONObject body = batchOf(take());
        JSONObject calls = body.getJSONObject("batched_calls");
        JSONArray counters = calls.getJSONArray("counter");
        assertEquals(2, counters.length());
        // equal keys were merged into one item with the counts added, in order of arrival
        JSONObject merged = counters.getJSONObject(0);
        assertEquals("page_load", merged.getString("key1"));
        assertEquals("news", merged.getString("key2"));
        assertEquals(2, merged.getInt("count"));
        assertFalse(merged.has("hardware_id"));
        assertEquals("IN", counters.getJSONObject(1).getString("country"));
        JSONObject experiment = calls.getJSONArray("experiment").getJSONObject(0);
        assertEquals("promo_codes_ff", experiment.getString("experiment_name"));
        assertEquals(2, experiment.getInt("expected_variant"));
        assertEquals("device-1", body.getString("hardware_id"));
        // the batched items are covered by the signature
        assertEquals(com.ralvonix.apiclient.util.JSONHasher.hash(withoutSignature(body)), body.getString("signature"));

        // the queue is empty afterwards
        client.flushBatchablesAsync(app);
        idle(client);
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    private static JSONObject withoutSignature(JSONObject body) throws Exception {
        JSONObject copy = new JSONObject(body.toString());
        copy.remove("signature");
        return copy;
    }

    @Test
    public void moreThan100QueuedItemsFlushAtOnce() throws Exception {
        JanaApiClient client = newClient(false);
        for (int i = 0; i < 100; i++) {
            client.count(app, "item", String.valueOf(i));
        }
        idle(client);
        assertEquals(0, server.getRequestCount());

        client.count(app, "item", "100");

        assertEquals(101, batchOf(take()).getJSONObject("batched_calls").getJSONArray("counter").length());
    }

    @Test
    public void offlineQueueIsDroppedOver400AndFlushesAtMost150PerBatch() throws Exception {
        JanaApiClient client = newClient(false);
        setOnline(false);
        for (int i = 0; i < 160; i++) {
            client.count(app, "item", String.valueOf(i));
        }
        client.flushBatchablesAsync(app);
        idle(client);
        assertEquals(0, server.getRequestCount());

        setOnline(true);
        client.flushBatchablesAsync(app);
        assertEquals(150, batchOf(take()).getJSONObject("batched_calls").getJSONArray("counter").length());
        client.flushBatchablesAsync(app);
        JSONArray rest = batchOf(take()).getJSONObject("batched_calls").getJSONArray("counter");
        assertEquals(10, rest.length());
        assertEquals("150", rest.getJSONObject(0).getString("key2"));

        // over 400 while offline: all are dropped and the drop itself is counted
        setOnline(false);
        for (int i = 0; i < 401; i++) {
            client.count(app, "item", String.valueOf(i));
        }
        idle(client);
        setOnline(true);
        client.flushBatchablesAsync(app);
        JSONArray dropped = batchOf(take()).getJSONObject("batched_calls").getJSONArray("counter");
        assertEquals(1, dropped.length());
        assertEquals("api_client", dropped.getJSONObject(0).getString("key1"));
        assertEquals("queue_dropped", dropped.getJSONObject(0).getString("key2"));
        assertEquals("401", dropped.getJSONObject(0).getString("key3"));
    }

    @Test
    public void gzipBodyRoundTrips() throws Exception {
        JanaApiClient client = newClient(true);
        replies.add(new MockResponse().setBody("{\"experiment_meta_data\":{\"title\":\"Recharge\"}}"));

        ExperimentMetaDataRequest request = client.doRequest(new ExperimentMetaDataRequest("promo_codes_ff"));

        RecordedRequest sent = take();
        assertEquals("gzip", sent.getHeader("Content-Encoding"));
        // the compressed body is buffered first, so its length is known
        assertEquals(String.valueOf(sent.getBodySize()), sent.getHeader("Content-Length"));
        Buffer plain = new Buffer();
        GzipSource source = new GzipSource(sent.getBody());
        while (source.read(plain, 8192) != -1) {
        }
        JSONObject body = new JSONObject(plain.readUtf8());
        assertEquals("promo_codes_ff", body.getString("experiment_name"));
        assertEquals(expectedFlatSignature(body), body.getString("signature"));
        assertEquals("Recharge", request.getResponse().getMetaData().get("title"));
    }

    @Test
    public void networkAndDeviceInfoAreSentOnlyWhenTheirHashChanged() throws Exception {
        JanaApiClient client = newClient(false);

        int networkHash = client.trackNetworkInfoIfChanged(app, 0);
        RecordedRequest sent = take();
        assertEquals("/api/v1/device_state/network_info", sent.getPath());
        JSONObject networkInfo = new JSONObject(sent.getBody().readUtf8()).getJSONObject("network_info");
        assertEquals(new TelephonyInfo(app).computeHash(), networkHash);
        assertEquals(networkHash, networkInfo.getInt("hash_code"));
        assertEquals(networkHash, client.trackNetworkInfoIfChanged(app, networkHash));

        // strict: sent at once, the new hash is returned on success
        Integer deviceHash = client.trackDeviceInfoIfChanged(app, 0, true);
        sent = take();
        assertEquals("/api/v1/device_state/device_info", sent.getPath());
        JSONObject deviceInfo = new JSONObject(sent.getBody().readUtf8()).getJSONObject("device_info");
        assertEquals(new DeviceInfo(app).deviceTrackingHashCode(), deviceHash.intValue());
        assertEquals(deviceHash.intValue(), deviceInfo.getInt("hash_code"));
        assertNull(client.trackDeviceInfoIfChanged(app, deviceHash, true));

        // strict, server error: counted in the batch instead, no new hash
        replies.add(new MockResponse().setBody("{\"error\":{\"name\":\"InvalidSignatureException\"}}"));
        assertNull(client.trackDeviceInfoIfChanged(app, 0, true));
        take();
        // not strict: only counted
        assertNull(client.trackDeviceInfoIfChanged(app, 0, false));
        idle(client);
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
        client.flushBatchablesAsync(app);
        JSONArray counters = batchOf(take()).getJSONObject("batched_calls").getJSONArray("counter");
        assertEquals(1, counters.length());
        assertEquals("device_info", counters.getJSONObject(0).getString("key1"));
        assertEquals("1115", counters.getJSONObject(0).getString("key3"));
        assertEquals(2, counters.getJSONObject(0).getInt("count"));
    }
}
