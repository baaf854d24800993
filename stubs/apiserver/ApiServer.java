package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's two HTTP APIs, whose servers can't be had here: the browser API (base
 * URI built in com.alrarel.browser.utilities.ApiClient, endpoints v1/..., v2/..., v3/...) and the
 * e-wallet API (address from the SDK's ewallet_api_* resources, endpoints user/..., operator/...,
 * topup/..., history/..., fcm/..., batch/...). It listens on the loopback address on a free port,
 * keeps its state in memory (Store) and computes each answer from the request (BrowserApi,
 * WalletApi).
 *
 * <p>Every call is a POST of one JSON object (gzipped when Content-Encoding says so) that carries
 * the client's common params and the "signature" com.ralvonix.apiclient.api.SignedJanaApiRequest
 * adds; the signature is checked as that class computes it. Errors come back as
 * {"error": {"name", "message"}}, the shape JanaApiError.getError reads.
 *
 * <pre>
 *   ApiServer server = ApiServer.start();
 *   server.pointAppHere();   // system properties the app's two clients read
 *   ...
 *   server.stop();
 * </pre>
 */
public final class ApiServer {
    /** Paths of the two APIs on this server. */
    public static final String BROWSER_PATH = "/api/";
    public static final String WALLET_PATH = "/wallet/";
    /** System property ApiClient reads for the browser API's base URI. */
    public static final String BROWSER_API_PROPERTY = "alrarel.api.uri";
    /** The other hosts the app names that jobs need: the ad-block whitelist file, the heap dump relay. */
    public static final String ADBLOCK_WHITELIST_PATH = "/assets/browser/adblock-whitelist-domains.txt";
    public static final String HPROF_RELAY_PATH = "/hprof-relay/upload";
    /** The news partner's API (NewsPartnerApi), whose base URI DailyHuntRequest reads from alrarel.dailyhunt.uri. */
    public static final String NEWS_PARTNER_PATH = "/dailyhunt/api/";

    private final HttpServer http;
    private final Store store = new Store(System.currentTimeMillis());
    private final BrowserApi browserApi;
    private final WalletApi walletApi;
    private final NewsPartnerApi newsPartnerApi;

    private ApiServer(HttpServer http) {
        this.http = http;
        this.browserApi = new BrowserApi(store, this);
        this.walletApi = new WalletApi(store);
        this.newsPartnerApi = new NewsPartnerApi(store, this);
    }

    /** Starts a server on the loopback address and a free port. */
    public static ApiServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ApiServer server = new ApiServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String host() {
        String host = http.getAddress().getAddress().getHostAddress();
        return host.contains(":") ? "[" + host + "]" : host;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URI of the browser API, e.g. http://127.0.0.1:41234/api/ */
    public String baseUrl() {
        return "http://" + host() + ":" + port() + BROWSER_PATH;
    }

    /** Base URI of the wallet API. */
    public String walletUrl() {
        return "http://" + host() + ":" + port() + WALLET_PATH;
    }

    /**
     * Points both of the app's API clients here through the settings they read: the system
     * property ApiClient takes its base URI from, the SDK's ewallet_api_* values (each may be
     * overridden by a system property of the same name), the URLs of the ad-block whitelist
     * and the heap dump relay, and the news partner's base URI. API clients built before this
     * keep their address.
     */
    public void pointAppHere() {
        System.setProperty(BROWSER_API_PROPERTY, baseUrl());
        System.setProperty("ewallet_api_scheme", "http");
        System.setProperty("ewallet_api_host", http.getAddress().getAddress().getHostAddress());
        System.setProperty("ewallet_api_port", String.valueOf(port()));
        System.setProperty("ewallet_api_fragment", WALLET_PATH);
        String root = "http://" + host() + ":" + port();
        System.setProperty("alrarel.adblock_whitelist.url", root + ADBLOCK_WHITELIST_PATH);
        System.setProperty("alrarel.hprof_relay.url", root + HPROF_RELAY_PATH);
        System.setProperty("alrarel.dailyhunt.uri", root + NEWS_PARTNER_PATH);
    }

    // ---------------------------------------------------------------- for runs and tests

    /** The confirmation code last sent to a phone number (the SMS nobody can read here). */
    public String issuedCode(String phoneNumber) {
        synchronized (store) {
            return store.lastCodes.get(phoneNumber);
        }
    }

    /** An airtime gift to a confirmed number, as a wallet client would send it (see Store.gift). */
    public void sendGift(String senderPhone, String receiverPhone, String amount, String message) {
        synchronized (store) {
            store.gift(senderPhone, receiverPhone, new BigDecimal(amount), message, System.currentTimeMillis());
        }
    }

    /** Adds a promo code worth the given points, valid until expiresAt (millis; 0 = no end). */
    public void addPromoCode(String code, int points, long expiresAt) {
        synchronized (store) {
            store.promoCodes.put(code.toLowerCase(java.util.Locale.ENGLISH), new Store.Promo(points, expiresAt));
        }
    }

    /**
     * Defines an experiment with the given number of variants; forcedVariant (may be null) puts
     * every device in one variant, else each device gets a variant from its id.
     */
    public void setExperiment(String name, int variants, Integer forcedVariant, Map<String, Object> metadata) {
        synchronized (store) {
            store.experiments.put(name, new Store.Experiment(variants, forcedVariant, metadata));
        }
    }

    /** The phone numbers given on joining the country's waitlist, in the order they came. */
    public List<String> waitlistNumbers(String country) {
        synchronized (store) {
            return new ArrayList<>(store.waitlistNumbers.getOrDefault(country, new ArrayList<>()));
        }
    }

    /** Lets the first count devices on the country's waitlist register. */
    public void admitFromWaitlist(String country, int count) {
        synchronized (store) {
            store.waitlistAdmitted.merge(country.toUpperCase(java.util.Locale.US), count, Integer::sum);
        }
    }

    /** App versions below supported are blocked, below suggested nudged to update (0: none). */
    public void setMinimumVersions(int supported, int suggested) {
        synchronized (store) {
            store.minSupportedVersion = supported;
            store.minSuggestedVersion = suggested;
        }
    }

    /** Adds a domain to the ad-block whitelist file. */
    public void whitelistDomain(String domain) {
        synchronized (store) {
            store.adblockWhitelist.add(domain);
        }
    }

    /** Adds an entry to the content served for an interest tag and language. */
    public void addContentEntry(String tag, String language, String title, String summary, String link) {
        synchronized (store) {
            store.addContentEntry(tag, language, title, summary, link, System.currentTimeMillis());
        }
    }

    /** Total counted for the given keys, from both APIs' counter batches. */
    public int counted(String... keys) {
        synchronized (store) {
            return store.counters.getOrDefault(String.join("/", keys), 0);
        }
    }

    /** Points of the browser user registered from a device, or -1. */
    public int points(String hardwareId) {
        synchronized (store) {
            Store.BrowserUser user = store.devices.get(hardwareId);
            return user == null ? -1 : user.points;
        }
    }

    /** What registered devices sent to a reporting endpoint (e.g. v1/report_network_status). */
    public List<Map<String, Object>> reports(String endpoint) {
        synchronized (store) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Store.BrowserUser user : store.devices.values()) {
                for (Map<String, Object> report : user.reports) {
                    if (endpoint.equals(report.get("endpoint"))) {
                        found.add(new HashMap<>(report));
                    }
                }
            }
            return found;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            byte[] body = readBody(exchange);
            synchronized (store) {
                if (path.equals(ADBLOCK_WHITELIST_PATH)) {
                    send(exchange, 200, "text/plain; charset=utf-8", String.join("\n", store.adblockWhitelist));
                    return;
                } else if (path.equals(HPROF_RELAY_PATH) || path.equals(BROWSER_PATH + "v1/hprof/upload")) {
                    reply = browserApi.hprofUpload(exchange.getRequestHeaders().getFirst("x-alrarel-hardware-id"), body);
                } else if (path.startsWith(NEWS_PARTNER_PATH)) {
                    reply = newsPartnerApi.answer(path.substring(NEWS_PARTNER_PATH.length()), exchange.getRequestURI().getQuery());
                } else if (path.startsWith(BROWSER_PATH)) {
                    reply = browserApi.answer(path.substring(BROWSER_PATH.length()), signedRequest(body));
                } else if (path.startsWith(WALLET_PATH)) {
                    reply = walletApi.answer(path.substring(WALLET_PATH.length()), signedRequest(body));
                } else {
                    throw new ApiError(404, "NotFound", "No API at " + path);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            reply = e.reply;
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = ApiError.replyFor("BadRequest", String.valueOf(e.getMessage()), null);
        }
        send(exchange, status, "application/json; charset=utf-8", reply.toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Parses a request and checks its signature; an unsigned or badly signed one is refused. */
    private static JSONObject signedRequest(byte[] body) throws JSONException {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String signature = request.optString("signature", null);
        request.remove("signature");
        if (signature == null || !signatureMatches(request, signature)) {
            throw new ApiError(403, "InvalidSignatureException", "Signature does not match the request");
        }
        return request;
    }

    private static boolean signatureMatches(JSONObject request, String signature) throws JSONException {
        return signature.equals(hash(request));
    }

    /**
     * SHA-1 over the request as com.ralvonix.apiclient.util.JSONHasher builds it: keys sorted,
     * each key then its value's text, objects and arrays walked in place, hex digits.
     */
    static String hash(JSONObject json) throws JSONException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digestObject(digest, json);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void digestObject(MessageDigest digest, JSONObject json) throws JSONException {
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        Collections.sort(names);
        for (String name : names) {
            digest.update(name.getBytes(StandardCharsets.UTF_8));
            digestValue(digest, json.get(name));
        }
    }

    private static void digestValue(MessageDigest digest, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            digestObject(digest, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                digestValue(digest, array.get(i));
            }
        } else {
            digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- errors and JSON helpers

    /** An error answer: HTTP status plus {"error": {"name", "message", extra...}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JSONObject reply;

        ApiError(int status, String name, String message) {
            this(status, name, message, null);
        }

        ApiError(int status, String name, String message, Map<String, Object> extra) {
            super(name + ": " + message);
            this.status = status;
            this.reply = replyFor(name, message, extra);
        }

        static JSONObject replyFor(String name, String message, Map<String, Object> extra) {
            Map<String, Object> error = new HashMap<>();
            if (extra != null) {
                error.putAll(extra);
            }
            error.put("name", name);
            error.put("message", message);
            Map<String, Object> reply = new HashMap<>();
            reply.put("error", error);
            return json(reply);
        }
    }

    /** Builds JSON from maps, lists, sets and plain values (nulls kept as JSON null). */
    static JSONObject json(Map<String, ?> map) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                object.put(entry.getKey(), wrap(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            return json((Map<String, ?>) value);
        } else if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(wrap(item));
            }
            return array;
        } else if (value instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) value).toPlainString();
        }
        return value;
    }

    /** Reads a JSON value back into maps and lists. */
    static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
