package apiserver;

import static apiserver.BrowserApi.list;
import static apiserver.BrowserApi.map;
import static apiserver.BrowserApi.number;
import static apiserver.BrowserApi.str;

import apiserver.ApiServer.ApiError;
import apiserver.Store.Phone;
import apiserver.Store.Product;
import apiserver.Store.Topup;
import apiserver.Store.WalletUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP APIs (see ApiServer): the e-wallet API's endpoints, in
 * the shapes the SDK's request classes (com.ralvonix.ewallet.sdk.api and .request) parse. Logging
 * in sends a code to the phone (kept for ApiServer.issuedCode); confirming it opens a session whose
 * token every later call must carry.
 */
final class WalletApi {
    private final Store store;

    WalletApi(Store store) {
        this.store = store;
    }

    JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        Map<String, Object> req = (Map<String, Object>) ApiServer.plain(request);
        long now = System.currentTimeMillis();
        switch (endpoint) {
            case "user/login": return ApiServer.json(login(req));
            case "user/confirm": return ApiServer.json(confirm(req));
            case "user/confirm_fb": return ApiServer.json(confirmFacebook(req));
            case "operator/get": return ApiServer.json(getOperator(req));
            case "operator/set": return ApiServer.json(setOperator(req));
            case "user/get_phone_numbers": return ApiServer.json(phoneNumbers(session(req)));
            case "user/add_number": return ApiServer.json(addNumber(req));
            case "user/confirm_add_number": return ApiServer.json(confirmAddNumber(req));
            case "user/update_number": return ApiServer.json(updateNumber(req));
            case "user/get_balance": return ApiServer.json(balance(session(req), str(req, "currency_code")));
            case "topup/request_topup": return ApiServer.json(requestTopup(req, now));
            case "history/credit_history": return ApiServer.json(map("credits", since(req, session(req).credits)));
            case "history/gifting_history": return ApiServer.json(map("gifts", since(req, session(req).gifts)));
            case "fcm/add_token": session(req).fcmTokens.add(str(req, "fcm_token")); return new JSONObject();
            case "batch/counter": return ApiServer.json(countBatch(req));
            default: throw new ApiError(404, "NotFound", "No wallet API endpoint " + endpoint);
        }
    }

    private WalletUser session(Map<String, Object> req) {
        WalletUser user = store.walletSessions.get(str(req, "session_token"));
        if (user == null) {
            throw new ApiError(401, "UserNotFoundException", "Unknown session token");
        }
        return user;
    }

    private static String phoneNumber(Map<String, Object> req) {
        String number = str(req, "phone_number");
        if (number == null || !number.matches("\\+?[0-9]{7,15}")) {
            throw new ApiError(400, "InvalidPhoneNumber", "Not a phone number: " + number);
        }
        return number;
    }

    private String issueCode(String key, String number) {
        String code = store.newCode();
        store.pendingCodes.put(key, code);
        store.lastCodes.put(number, code);
        return code;
    }

    private void useCode(String key, Map<String, Object> req) {
        String sent = str(req, "confirmation_code");
        if (sent == null || !sent.equals(store.pendingCodes.get(key))) {
            throw new ApiError(400, "InvalidConfirmationCode", "Wrong or expired confirmation code");
        }
        store.pendingCodes.remove(key);
    }

    // ---------------------------------------------------------------- login

    /** Sends a code to the phone: the stand-in keeps it for ApiServer.issuedCode. */
    private Map<String, Object> login(Map<String, Object> req) {
        String number = phoneNumber(req);
        issueCode("login:" + number, number);
        return map("phone_number", number);
    }

    /** Checks the code; the phone's owner logs in, or a new wallet user is made for it. */
    private Map<String, Object> confirm(Map<String, Object> req) {
        String number = phoneNumber(req);
        useCode("login:" + number, req);
        WalletUser user = store.phoneOwners.get(number);
        String action = "login";
        if (user == null) {
            user = newWalletUser(req);
            user.phones.put(number, new Phone(number));
            store.phoneOwners.put(number, user);
            action = "registration";
        }
        String token = store.newToken();
        store.walletSessions.put(token, user);
        return map("session_token", token, "user_id", user.id, "currency_code", user.currency(),
                "action", action, "operator_selection_required", user.phones.get(number).operatorId == null);
    }

    /** A new wallet user in the request's country. */
    private WalletUser newWalletUser(Map<String, Object> req) {
        String country = str(req, "country") == null ? "" : str(req, "country").toUpperCase(Locale.US);
        WalletUser user = new WalletUser(store.newId("wallet-"), country);
        store.walletUsers.put(user.id, user);
        return user;
    }

    /**
     * Signs in with a Facebook access token. The stand-in can't ask Facebook whose token it is, so
     * the token stands for the Facebook account: its first use makes a wallet user in the
     * request's country ("registration"), later uses log that user in.
     */
    private Map<String, Object> confirmFacebook(Map<String, Object> req) {
        String accessToken = str(req, "access_token");
        if (accessToken == null || accessToken.trim().isEmpty()) {
            throw new ApiError(401, "InvalidFacebookToken", "No Facebook access token");
        }
        WalletUser user = store.facebookUsers.get(accessToken);
        String action = "login";
        if (user == null) {
            user = newWalletUser(req);
            store.facebookUsers.put(accessToken, user);
            action = "registration";
        }
        String token = store.newToken();
        store.walletSessions.put(token, user);
        return map("session_token", token, "user_id", user.id, "currency_code", user.currency(),
                "action", action, "country", user.country);
    }

    // ---------------------------------------------------------------- phone numbers and operators

    private static Map<String, Object> phoneJson(Phone phone) {
        String[] operator = phone.operatorId == null ? null : Store.operator(phone.operatorId);
        String[] circle = phone.circleId == null ? null : Store.circle(phone.circleId);
        Map<String, Object> operatorData = new LinkedHashMap<>();
        operatorData.put("mobile_brand", operator == null ? null : operator[2]);
        operatorData.put("operator_id", phone.operatorId);
        operatorData.put("operator_name", operator == null ? null : operator[2]);
        operatorData.put("circle_id", phone.circleId);
        operatorData.put("circle_name", circle == null ? null : circle[2]);
        return map("phone_number", phone.number, "nickname", phone.nickname, "enabled", phone.enabled,
                "operator_data", operatorData);
    }

    private Phone ownPhone(WalletUser user, String number) {
        Phone phone = user.phones.get(number);
        if (phone == null) {
            throw new ApiError(404, "TargetNumberNotFoundException", "Not one of the user's numbers: " + number);
        }
        return phone;
    }

    /** Sets the phone's operator (and circle, where the country has circles) from the catalogue. */
    private static void setOperator(WalletUser user, Phone phone, String operatorId, String circleId) {
        String[] operator = Store.operator(operatorId);
        boolean needsCircle = false;
        for (String[] circle : Store.CIRCLES) {
            needsCircle |= circle[0].equals(user.country);
        }
        String[] circle = Store.circle(circleId);
        if (operator == null || !operator[0].equals(user.country)
                || (needsCircle && (circle == null || !circle[0].equals(user.country)))) {
            Map<String, Object> ids = new HashMap<>();
            ids.put("operator_id", operatorId);
            ids.put("circle_id", circleId);
            throw new ApiError(400, "OperatorCircleNotFound", "No such operator/circle in " + user.country, ids);
        }
        phone.operatorId = operatorId;
        phone.circleId = needsCircle ? circleId : null;
    }

    /** The operator page loads before login too, so the session token is optional here. */
    private Map<String, Object> getOperator(Map<String, Object> req) {
        WalletUser user = str(req, "session_token") == null ? null : session(req);
        String country = str(req, "country") != null ? str(req, "country").toUpperCase(Locale.US)
                : user == null ? null : user.country;
        List<Map<String, Object>> operators = new ArrayList<>();
        for (String[] row : Store.OPERATORS) {
            if (row[0].equals(country)) {
                operators.add(map("id", row[1], "name", row[2]));
            }
        }
        List<Map<String, Object>> circles = new ArrayList<>();
        for (String[] row : Store.CIRCLES) {
            if (row[0].equals(country)) {
                circles.add(map("id", row[1], "name", row[2]));
            }
        }
        Phone phone = user == null ? null : user.phones.get(str(req, "phone_number"));
        return map("available_operators", map("operators", operators, "circles", circles),
                "current_operator", map("operator_id", phone == null ? null : phone.operatorId,
                        "circle_id", phone == null ? null : phone.circleId));
    }

    private Map<String, Object> setOperator(Map<String, Object> req) {
        WalletUser user = session(req);
        Phone phone = ownPhone(user, str(req, "phone_number"));
        setOperator(user, phone, str(req, "operator"), str(req, "circle"));
        return map("phone_details", phoneJson(phone));
    }

    private static Map<String, Object> phoneNumbers(WalletUser user) {
        List<Map<String, Object>> phones = new ArrayList<>();
        for (Phone phone : user.phones.values()) {
            phones.add(phoneJson(phone));
        }
        return map("phones", phones);
    }

    private Map<String, Object> addNumber(Map<String, Object> req) {
        WalletUser user = session(req);
        String number = phoneNumber(req);
        WalletUser owner = store.phoneOwners.get(number);
        if (owner != null && owner != user) {
            throw new ApiError(409, "PhoneNumberAlreadyRegisteredException", number + " belongs to another user");
        }
        issueCode("add:" + user.id + ":" + number, number);
        return map("phone_number", number);
    }

    private Map<String, Object> confirmAddNumber(Map<String, Object> req) {
        WalletUser user = session(req);
        String number = phoneNumber(req);
        useCode("add:" + user.id + ":" + number, req);
        if (store.phoneOwners.get(number) != null && store.phoneOwners.get(number) != user) {
            throw new ApiError(409, "PhoneNumberAlreadyRegisteredException", number + " belongs to another user");
        }
        user.phones.putIfAbsent(number, new Phone(number));
        store.phoneOwners.put(number, user);
        return map("phone_details", phoneJson(user.phones.get(number)));
    }

    /** Takes the phone map PhoneNumber.asMap writes: nickname, enabled and operator data. */
    private Map<String, Object> updateNumber(Map<String, Object> req) {
        WalletUser user = session(req);
        if (!(req.get("phone_number") instanceof Map)) {
            throw new ApiError(400, "InvalidPhoneNumber", "phone_number must be a phone object");
        }
        Map<String, Object> data = (Map<String, Object>) req.get("phone_number");
        Phone phone = ownPhone(user, str(data, "phone_number"));
        Map<String, Object> operatorData = data.get("operator_data") instanceof Map
                ? (Map<String, Object>) data.get("operator_data") : data;
        if (str(operatorData, "operator_id") != null) {
            setOperator(user, phone, str(operatorData, "operator_id"), str(operatorData, "circle_id"));
        }
        phone.nickname = str(data, "nickname");
        phone.enabled = !"false".equals(str(data, "enabled"));
        return map("phone_details", phoneJson(phone));
    }

    // ---------------------------------------------------------------- balance, top-ups, history

    private static Map<String, Object> balance(WalletUser user, String currency) {
        boolean own = currency == null || currency.equalsIgnoreCase(user.currency());
        return map("currency_code", own ? user.currency() : currency,
                "amount", own ? user.balance.toPlainString() : "0",
                "balance_timestamp", user.balanceAt);
    }

    /**
     * Pays a product from the balance and records the top-up: "success" when the target phone's
     * operator (if known here) sells the product, else "failed" and the amount is given back.
     * A retry with an idempotency key seen before gets the first top-up back and makes no second one.
     */
    private Map<String, Object> requestTopup(Map<String, Object> req, long now) {
        WalletUser user = session(req);
        String number = phoneNumber(req);
        String key = str(req, "idempotency_key") == null ? null : user.id + "/" + str(req, "idempotency_key");
        Topup earlier = key == null ? null : store.topupsByKey.get(key);
        if (earlier != null) {
            Map<String, Object> reply = balance(user, null);
            reply.put("topup", BrowserApi.topupJson(earlier));
            return reply;
        }
        Product product = Store.product(str(req, "product_code"));
        if (product == null) {
            throw new ApiError(400, "InvalidProduct", "No product " + str(req, "product_code"));
        }
        if (!product.currency.equals(user.currency())) {
            throw new ApiError(400, "InternationalGiftingException", "Top-ups only within " + user.country);
        }
        if (user.balance.compareTo(product.amount) < 0) {
            throw new ApiError(400, "InsufficientBalanceException",
                    "Balance " + user.balance.toPlainString() + " is below " + product.amount.toPlainString());
        }
        WalletUser owner = store.phoneOwners.get(number);
        Phone target = owner == null ? null : owner.phones.get(number);
        Topup topup = new Topup();
        topup.airtimeId = store.newId("airtime-");
        topup.userId = user.id;
        topup.productCode = product.id;
        topup.phone = number;
        topup.sourceApp = str(req, "source_app");
        topup.createdAt = now;
        topup.product = product;
        topup.status = target == null || target.operatorId == null || target.operatorId.equals(product.operatorId)
                ? "success" : "failed";
        if ("success".equals(topup.status)) {
            user.balance = user.balance.subtract(product.amount);
            user.balanceAt = now;
        }
        store.topupsOf(user.id).add(topup);
        if (key != null) {
            store.topupsByKey.put(key, topup);
        }
        Map<String, Object> reply = balance(user, null);
        reply.put("topup", BrowserApi.topupJson(topup));
        return reply;
    }

    /** The entries (credits or gifts) made after since (millis), oldest first, at most limit. */
    private static List<Map<String, Object>> since(Map<String, Object> req, List<Map<String, Object>> entries) {
        long since = number(req, "since", 0).longValue();
        int limit = number(req, "limit", 100).intValue();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            if ((Long) entry.get("created_at") > since && found.size() < limit) {
                found.add(entry);
            }
        }
        return found;
    }

    /** Counts each counter; a session token, when sent, must be a live one. */
    private Map<String, Object> countBatch(Map<String, Object> req) {
        if (str(req, "session_token") != null) {
            session(req);
        }
        int accepted = 0;
        for (Object item : list(req.get("counters"))) {
            Map<String, Object> counter = (Map<String, Object>) item;
            List<String> keys = new ArrayList<>();
            for (int i = 1; i <= 6 && counter.get("key" + i) != null; i++) {
                keys.add(String.valueOf(counter.get("key" + i)));
            }
            store.count(keys, 1);
            accepted++;
        }
        return map("accepted", accepted);
    }
}
