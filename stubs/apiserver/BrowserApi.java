package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.Store.Boost;
import apiserver.Store.BrowserUser;
import apiserver.Store.Product;
import apiserver.Store.Topup;
import apiserver.Store.WalletUser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP APIs (see ApiServer): the browser API's endpoints, in
 * the shapes the request classes in com.alrarel.browser.api and com.ralvonix.apiclient parse.
 * A device is known by the hardware_id every request carries; requests built on
 * AuthenticatedApiRequest must also carry the session_token v2/register gave that device.
 */
final class BrowserApi {
    private final Store store;
    private final ApiServer server;

    BrowserApi(Store store, ApiServer server) {
        this.store = store;
        this.server = server;
    }

    JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        Map<String, Object> req = (Map<String, Object>) ApiServer.plain(request);
        long now = System.currentTimeMillis();
        // An app below the minimum supported version (ApiServer.setMinimumVersions) is told to update.
        if (number(req, "app_version", Integer.MAX_VALUE).intValue() < store.minSupportedVersion) {
            throw new ApiError(400, "AppVersionTooLowException", "Update the app to keep using it",
                    map("minimum_app_version", store.minSupportedVersion,
                            "minimum_suggested_app_version", store.minSuggestedVersion));
        }
        switch (endpoint) {
            case "v2/register": return ApiServer.json(register(req, now));
            case "v2/verify_registration": return ApiServer.json(verifyRegistration(req));
            case "v1/set_google_cloud_messaging_token": authed(req).gcmToken = str(req, "gcm_token"); return ok();
            case "v2/report_foreground_session_end":
            case "v1/device_state/safety_net_attestation":
                authed(req).reports.add(report(endpoint, req)); return ok();
            case "v1/device_state/indicators": return ApiServer.json(fraudIndicators(req));
            case "v1/device_state/device_info":
            case "v1/device_state/network_info":
            case "v1/install_attribution":
                BrowserUser known = store.devices.get(str(req, "hardware_id"));
                if (known != null) known.reports.add(report(endpoint, req));
                return ok();
            case "v1/points/get": return ApiServer.json(pointsInfo(device(req), null));
            case "v3/report_pageloads": return ApiServer.json(reportPageloads(req, now));
            case "v1/points/convert_points_to_ewallet_credit": return ApiServer.json(disburse(req, now));
            case "v1/sync_boosted_rewards": return ApiServer.json(syncBoostedRewards(req));
            case "v2/bonus_points/list": return ApiServer.json(listBoosts(req, now));
            case "v1/bonus_points/history": return ApiServer.json(boostHistory(req));
            case "v1/bonus_points/activate": return ApiServer.json(activateBoost(req, now));
            case "v1/get_referral_links": return ApiServer.json(referralLinks(req));
            case "v1/get_promo_code_status_pre_reg": return ApiServer.json(promoStatus(str(req, "promo_code_id"), now));
            case "v1/topup/get_products": return ApiServer.json(topupProducts(req));
            case "v1/topup/request": return ApiServer.json(requestTopup(req, now));
            case "v1/topup/history": return ApiServer.json(topupHistory(req));
            case "v1/get_popular_sites": return ApiServer.json(popularSites(req));
            case "v1/get_popular_videos": return ApiServer.json(popularVideos());
            case "v1/get_shortcuts": return ApiServer.json(shortcuts(req));
            case "v1/content/get_entries": return ApiServer.json(contentEntries(req));
            case "v1/blended_content/get_dailyhunt_feed": return ApiServer.json(contentFeed(req, now));
            case "v1/content/get_interests": return ApiServer.json(map("user_interests", device(req).interests));
            case "v1/content/save_interests": return ApiServer.json(saveInterests(req));
            case "v2/user_profile/get": return ApiServer.json(userProfile(device(req)));
            case "v2/user_profile/update": return ApiServer.json(updateUserProfile(req));
            case "v1/get_ad_config": return ApiServer.json(adConfig(req));
            case "v1/get_website_categories": return ApiServer.json(map("categories", websiteCategories()));
            case "v1/batch": return ApiServer.json(batch(req));
            case "v1/experiments": return ApiServer.json(experiments(req));
            case "v1/experiment_meta_data": return ApiServer.json(experimentMetaData(req));
            case "v1/report_generic_events":
            case "v1/report_network_status":
            case "v1/report_user_location":
                authed(req).reports.add(report(endpoint, req)); return ok();
            case "v1/minimum_supported_version": return ApiServer.json(minimumVersions());
            case "v1/waitlist/add": return ApiServer.json(joinWaitlist(req));
            case "v1/waitlist/position": return ApiServer.json(waitlistPosition(req));
            case "v1/issue_rewarded_video_boost": return ApiServer.json(issueVideoBoost(req, now));
            case "v1/get_beacon_brand": return ApiServer.json(beaconBrand(device(req), req.get("density")));
            case "v1/activate_beacon_brand_boost": return ApiServer.json(activateBrandBoost(req, now));
            case "v1/get_cpi_list": return ApiServer.json(cpiList(req));
            case "v1/get_retargeted_ads": return ApiServer.json(retargetedAds(req));
            case "v1/trending_searches": return ApiServer.json(trendingSearches(req));
            default: throw new ApiError(404, "NotFound", "No browser API endpoint " + endpoint);
        }
    }

    // ---------------------------------------------------------------- users and sessions

    private BrowserUser device(Map<String, Object> req) {
        BrowserUser user = store.devices.get(str(req, "hardware_id"));
        if (user == null) {
            throw new ApiError(404, "DeviceNotFound", "This device is not registered");
        }
        return user;
    }

    /** The device's user, who must send the session token v2/register gave them. */
    private BrowserUser authed(Map<String, Object> req) {
        BrowserUser user = store.browserSessions.get(str(req, "session_token"));
        if (user == null || !user.hardwareId.equals(str(req, "hardware_id"))) {
            throw new ApiError(401, "InvalidSessionToken", "Unknown session token for this device");
        }
        return user;
    }

    private Map<String, Object> register(Map<String, Object> req, long now) {
        String hardwareId = str(req, "hardware_id");
        WalletUser wallet = store.walletUsers.get(str(req, "ewallet_id"));
        if (hardwareId == null || wallet == null) {
            throw new ApiError(400, "InvalidEwalletId", "Log in to the wallet before registering");
        }
        BrowserUser user = store.devices.get(hardwareId);
        String promoStatus = "nonexistant";
        if (user != null && !user.walletUserId.equals(wallet.id)) {
            throw new ApiError(409, "DeviceAlreadyRegistered", "This device belongs to another account");
        }
        if (user == null) {
            for (BrowserUser other : store.devices.values()) {
                if (other.walletUserId.equals(wallet.id)) {
                    throw new ApiError(409, "OneDeviceIDPerUserException", "This account is registered on another device");
                }
            }
            String country = str(req, "country") != null ? str(req, "country").toUpperCase(Locale.US) : wallet.country;
            user = new BrowserUser(store.newId("browser-"), hardwareId, wallet.id, country, newReferralCode(), now);
            store.devices.put(hardwareId, user);
            store.referralCodes.put(user.referralCode.toLowerCase(Locale.ENGLISH), user);
            addBoost(user, "welcome", Store.WELCOME_POINTS, 100, "heart", 1, now);
            addBoost(user, "browsing_day_streak", Store.STREAK_POINTS, 0, "flame", 2, now)
                    .params.put("milestone", Store.STREAK_DAYS);
            // A promo code (the app sends "" for none), or else a referral code from the install
            // referrer, is applied once.
            String code = str(req, "promo_code_id") != null && !str(req, "promo_code_id").isEmpty()
                    ? str(req, "promo_code_id") : str(req, "referrer_code");
            if (code != null && !code.isEmpty()) {
                promoStatus = applyCode(user, code.toLowerCase(Locale.ENGLISH), now);
            }
        } else if (user.sessionToken != null) {
            store.browserSessions.remove(user.sessionToken);
        }
        user.sessionToken = store.newToken();
        store.browserSessions.put(user.sessionToken, user);

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("session_token", user.sessionToken);
        reply.put("user_id", user.id);
        reply.put("rcode", user.referralCode);
        reply.put("referral_links", newReferralLinks(user, 5));
        reply.put("referral_links_refresh_threshold", 2);
        reply.put("created_on", String.valueOf(user.createdOn / 1000));
        reply.put("promo_code_status", promoStatus);
        reply.put("points_info", pointsInfo(user, null));
        reply.putAll(experiments(req));
        return reply;
    }

    private String newReferralCode() {
        String code;
        do {
            code = store.newToken().substring(0, 6).toUpperCase(Locale.US);
        } while (store.referralCodes.containsKey(code.toLowerCase(Locale.ENGLISH)));
        return code;
    }

    /** Gives the new user the code's reward; a referral code also gives its owner a referral boost. */
    private String applyCode(BrowserUser user, String code, long now) {
        Map<String, Object> status = promoStatus(code, now);
        if (!"active".equals(status.get("promo_code_status"))) {
            return (String) status.get("promo_code_status");
        }
        user.promoCode = code;
        addBoost(user, "promo_code", (Integer) status.get("reward"), 100, "ribbon", 0, now);
        BrowserUser referrer = store.referralCodes.get(code);
        if (referrer != null) {
            user.referredBy = referrer.id;
            addBoost(referrer, "referral", Store.REFERRAL_VALUE, 0, "person", 3, now).refereeId = user.id;
        }
        return "active";
    }

    private Map<String, Object> verifyRegistration(Map<String, Object> req) {
        BrowserUser user = authed(req);
        return map("registration_valid", user.walletUserId.equals(str(req, "ewallet_id")));
    }

    private Map<String, Object> fraudIndicators(Map<String, Object> req) {
        BrowserUser user = authed(req);
        user.reports.add(report("v1/device_state/indicators", req));
        // A rooted device is asked for an attestation, bound to a fresh nonce.
        boolean rooted = Boolean.TRUE.equals(req.get("is_rooted"));
        return map("get_safety_check", rooted, "nonce", rooted ? store.newToken() : null);
    }

    private static Map<String, Object> report(String endpoint, Map<String, Object> req) {
        Map<String, Object> report = new HashMap<>(req);
        report.put("endpoint", endpoint);
        return report;
    }

    // ---------------------------------------------------------------- points

    /** Points info as PointsInfo.fromMap reads it; credited is the amount a conversion just paid. */
    private Map<String, Object> pointsInfo(BrowserUser user, BigDecimal credited) {
        BigDecimal rate = Store.pointsPerUnit(user.country);
        BigDecimal min = Store.minDisbursement(user.country);
        int pending = 0;
        for (Boost boost : user.boosts) {
            if (boost.redeemedOn == 0 && boost.progress >= 100) {
                pending += boost.points;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("points", user.points);
        info.put("updated_at", user.pointsUpdatedAt);
        info.put("points_per_disbursement", min.multiply(rate).intValue());
        info.put("min_disbursement_amount", min.toPlainString());
        info.put("min_disbursement_currency", Store.currencyOf(user.country));
        info.put("pending_point_total", pending);
        info.put("currency_to_credit", credited != null ? credited.doubleValue()
                : BigDecimal.valueOf(user.points).divide(rate, 2, RoundingMode.DOWN).doubleValue());
        // The currency one point is worth: the app multiplies points by it and divides prices by it.
        info.put("pts_to_currency_exchange_rate", BigDecimal.ONE.divide(rate, 6, RoundingMode.HALF_UP).doubleValue());
        info.put("is_ewallet_emigree", false);
        return info;
    }

    private void addPoints(BrowserUser user, long points, long now) {
        user.points += points;
        user.pointsUpdatedAt = now;
        // A referrer's boost follows the referee's points.
        for (BrowserUser other : store.devices.values()) {
            for (Boost boost : other.boosts) {
                if (user.id.equals(boost.refereeId)) {
                    boost.progress = Math.min(100, user.points * 100 / Store.REFERREE_POINTS_NEEDED);
                }
            }
        }
    }

    /**
     * Each page load earns POINTS_PER_PAGELOAD, up to MAX_DAILY_PAGELOADS page loads per UTC day
     * (by the page load's own timestamp); days browsed in a row move the streak boost.
     */
    private Map<String, Object> reportPageloads(Map<String, Object> req, long now) {
        BrowserUser user = authed(req);
        long latestDay = now / Store.DAY_MILLIS;
        int earned = 0;
        for (Object item : list(req.get("pageloads"))) {
            Map<String, Object> pageload = (Map<String, Object>) item;
            long timestamp = pageload.get("timestamp") instanceof Number ? ((Number) pageload.get("timestamp")).longValue() : now;
            long day = timestamp / Store.DAY_MILLIS;
            latestDay = Math.max(latestDay, day);
            int today = user.pageloadsPerDay.getOrDefault(day, 0);
            if (today < Store.MAX_DAILY_PAGELOADS) {
                earned += Store.POINTS_PER_PAGELOAD;
            }
            user.pageloadsPerDay.put(day, today + 1);
            String domain = pageload.get("url") instanceof String ? Store.domainOf((String) pageload.get("url")) : null;
            if (domain != null) {
                user.visitsPerDomain.merge(domain, 1, Integer::sum);
                recordSearchOrProduct(user, domain, (String) pageload.get("url"));
                if (domain.equals("youtube.com") && ((String) pageload.get("url")).contains("/watch?v=")) {
                    store.videoViews.computeIfAbsent((String) pageload.get("url"), url -> new long[]{0, timestamp})[0]++;
                }
            }
        }
        if (req.get("boosted_rewards") instanceof Map) {
            user.boostedRewards.putAll((Map<String, Object>) req.get("boosted_rewards"));
        }
        addPoints(user, earned, now);
        int streak = 0;
        for (Long day = user.pageloadsPerDay.lastKey(); day != null && day == user.pageloadsPerDay.lastKey() - streak;
                day = user.pageloadsPerDay.lowerKey(day)) {
            streak++;
        }
        for (Boost boost : user.boosts) {
            if ("browsing_day_streak".equals(boost.type) && boost.redeemedOn == 0) {
                boost.progress = Math.min(100, streak * 100 / Store.STREAK_DAYS);
            }
        }
        boolean maxReached = user.pageloadsPerDay.getOrDefault(latestDay, 0) >= Store.MAX_DAILY_PAGELOADS;
        return map("point_info", pointsInfo(user, null),
                "pageload_info", map("max_daily_reached", maxReached, "days_to_credit", 0),
                "time_in_app_info", map("max_daily_reached", false, "days_to_credit", 0));
    }

    /** Converts whole disbursements' worth of points into wallet credit. */
    private Map<String, Object> disburse(Map<String, Object> req, long now) {
        BrowserUser user = device(req);
        BigDecimal rate = Store.pointsPerUnit(user.country);
        BigDecimal min = Store.minDisbursement(user.country);
        int perDisbursement = min.multiply(rate).intValue();
        int units = user.points / perDisbursement;
        if (units == 0) {
            throw new ApiError(400, "InsufficientPoints",
                    "At least " + perDisbursement + " points are needed, the user has " + user.points);
        }
        BigDecimal amount = min.multiply(BigDecimal.valueOf(units));
        addPoints(user, -(long) units * perDisbursement, now);
        store.credit(store.walletUsers.get(user.walletUserId), amount, "browser", "Points converted to credit", now);
        return pointsInfo(user, amount);
    }

    private Map<String, Object> syncBoostedRewards(Map<String, Object> req) {
        BrowserUser user = authed(req);
        if (req.get("rewards") instanceof Map) {
            user.boostedRewards.putAll((Map<String, Object>) req.get("rewards"));
        }
        int registered = 0;
        int completed = 0;
        for (BrowserUser other : store.devices.values()) {
            if (user.id.equals(other.referredBy)) {
                registered++;
                if (other.points >= Store.REFERREE_POINTS_NEEDED) {
                    completed++;
                }
            }
        }
        return map("referral_style", Store.REFERRAL_VALUE > 0 ? "raw_points" : "none",
                "referral_value", Store.REFERRAL_VALUE,
                "referree_value", Store.REFERREE_VALUE, "referree_points_needed", Store.REFERREE_POINTS_NEEDED,
                "referree_days_needed", Store.REFERREE_DAYS_NEEDED,
                "referral_registered_count", registered, "referral_completed_count", completed);
    }

    // ---------------------------------------------------------------- boosts

    private Boost addBoost(BrowserUser user, String type, int points, int progress, String icon, int priority, long now) {
        Boost boost = new Boost(store.newId("boost-"), type, points, progress, icon, priority);
        boost.expiresAt = now / 1000 + 30 * 24 * 3600;
        boost.issuedAt = now;
        user.boosts.add(boost);
        return boost;
    }

    private static Map<String, Object> boostJson(Boost boost) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", boost.id);
        json.put("type", boost.type);
        json.put("progress", boost.progress);
        json.put("point_amount", boost.points);
        json.put("translation_label", "boost_" + boost.type + "_label");
        json.put("translation_dialog", "boost_" + boost.type + "_dialog");
        json.put("icon", boost.icon);
        json.put("expires_at", boost.expiresAt);
        json.put("is_redeemable", boost.redeemedOn == 0 && boost.progress >= 100);
        json.put("priority", boost.priority);
        json.put("redeemed_on", boost.redeemedOn);
        json.put("string_params", boost.params);
        return json;
    }

    /** English texts for the boosts' label and dialog keys (the app falls back to "en"). */
    private static Map<String, Object> translations(Collection<Boost> boosts) {
        Map<String, Object> en = new HashMap<>();
        for (Boost boost : boosts) {
            String name = boost.type.replace('_', ' ');
            en.put("boost_" + boost.type + "_label", name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1) + " bonus");
            en.put("boost_" + boost.type + "_dialog", "Earn " + boost.points + " points with the " + name + " bonus.");
        }
        return map("en", en);
    }

    private Map<String, Object> listBoosts(Map<String, Object> req, long now) {
        List<Boost> available = new ArrayList<>();
        List<Map<String, Object>> json = new ArrayList<>();
        BrowserUser user = authed(req);
        welcomeBack(user, now);
        for (Boost boost : user.boosts) {
            if (boost.redeemedOn == 0 && boost.expiresAt > now / 1000) {
                available.add(boost);
                json.add(boostJson(boost));
            }
        }
        return map("available_bonuses", json, "translations", translations(available));
    }

    /**
     * A user back after WELCOME_BACK_DAYS_AWAY UTC days or more since they were last seen (their
     * last page load's day, else their registration's, or the day of their last welcome-back
     * boost) gets a welcome-back boost, which the app's streak modals offer with the streak.
     */
    private void welcomeBack(BrowserUser user, long now) {
        long lastSeen = user.pageloadsPerDay.isEmpty()
                ? user.createdOn / Store.DAY_MILLIS : user.pageloadsPerDay.lastKey();
        for (Boost boost : user.boosts) {
            if ("welcome_back_redesign".equals(boost.type)) {
                lastSeen = Math.max(lastSeen, boost.issuedAt / Store.DAY_MILLIS);
            }
        }
        if (now / Store.DAY_MILLIS - lastSeen >= Store.WELCOME_BACK_DAYS_AWAY) {
            addBoost(user, "welcome_back_redesign", Store.WELCOME_BACK_POINTS, 100, "heart", 1, now);
        }
    }

    /** Redeemed boosts, newest first, redeemed after since (seconds), at most limit. */
    private Map<String, Object> boostHistory(Map<String, Object> req) {
        long since = number(req, "since", 0).longValue();
        int limit = number(req, "limit", 100).intValue();
        List<Boost> redeemed = new ArrayList<>();
        for (Boost boost : authed(req).boosts) {
            if (boost.redeemedOn > since) {
                redeemed.add(boost);
            }
        }
        redeemed.sort(Comparator.comparingLong((Boost b) -> b.redeemedOn).reversed());
        redeemed = redeemed.subList(0, Math.min(limit, redeemed.size()));
        List<Map<String, Object>> json = new ArrayList<>();
        for (Boost boost : redeemed) {
            json.add(boostJson(boost));
        }
        return map("consumables", json, "translations", translations(redeemed));
    }

    /**
     * Redeems a completed boost: its points are added once. One already redeemed, expired or
     * unknown is answered as the app's ActivateConsumableException "has_none".
     */
    private Map<String, Object> activateBoost(Map<String, Object> req, long now) {
        BrowserUser user = authed(req);
        String id = str(req, "bonus_uuid");
        for (Boost boost : user.boosts) {
            if (boost.id.equals(id)) {
                if (boost.redeemedOn != 0 || boost.expiresAt <= now / 1000) {
                    throw new ApiError(400, "ActivateConsumableException", "has_none");
                }
                if (boost.progress < 100) {
                    throw new ApiError(400, "BoostNotRedeemable", "Boost " + id + " can't be redeemed now");
                }
                boost.redeemedOn = now / 1000;
                addPoints(user, boost.points, now);
                return map("points_info", pointsInfo(user, null));
            }
        }
        throw new ApiError(404, "ActivateConsumableException", "has_none");
    }

    // ---------------------------------------------------------------- referrals and promo codes

    private List<String> newReferralLinks(BrowserUser user, int count) {
        List<String> links = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            links.add(server.baseUrl() + "r/" + user.referralCode + "/" + (++user.referralLinksIssued));
        }
        return links;
    }

    private Map<String, Object> referralLinks(Map<String, Object> req) {
        // pool_size is how many links the app still holds: the reply tops its pool up to five.
        int poolSize = Math.max(0, Math.min(5, number(req, "pool_size", 0).intValue()));
        return map("referral_links", newReferralLinks(authed(req), Math.max(1, 5 - poolSize)), "threshold", 2);
    }

    /** A promo code's status and reward; a user's referral code counts as a referral promo. */
    private Map<String, Object> promoStatus(String code, long now) {
        String key = code == null ? "" : code.toLowerCase(Locale.ENGLISH);
        Store.Promo promo = store.promoCodes.get(key);
        if (promo != null) {
            boolean expired = promo.expiresAt != 0 && promo.expiresAt < now;
            return map("promo_code_status", expired ? "expired" : "active", "reward", promo.reward,
                    "consumable_type", "promo_code");
        }
        if (store.referralCodes.containsKey(key)) {
            return map("promo_code_status", "active", "reward", Store.REFERREE_VALUE, "consumable_type", "referral");
        }
        return map("promo_code_status", "nonexistant", "reward", 0);
    }

    // ---------------------------------------------------------------- top-ups

    private Store.Phone knownPhone(String number) {
        WalletUser owner = store.phoneOwners.get(number);
        Store.Phone phone = owner == null ? null : owner.phones.get(number);
        if (phone == null || phone.operatorId == null) {
            throw new ApiError(400, "OperatorCircleNotFound", "No operator is set for " + number);
        }
        return phone;
    }

    private Map<String, Object> topupProducts(Map<String, Object> req) {
        BrowserUser user = device(req);
        String number = str(req, "phone_number");
        Store.Phone phone = knownPhone(number);
        BigDecimal rate = Store.pointsPerUnit(user.country);
        List<Map<String, Object>> products = new ArrayList<>();
        for (Product p : Store.productsOf(phone.operatorId)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("product_id", p.id);
            json.put("value", map("amount", p.amount.doubleValue(), "currency_code", p.currency));
            json.put("discount", 0);
            json.put("data", p.bytes >= 0 ? map("bytes", p.bytes) : new HashMap<>());
            json.put("validity", map("millis", p.validityMillis));
            json.put("plan_type", p.planType);
            json.put("product_details", p.details + " for " + p.amount.multiply(rate).intValue() + " points");
            json.put("recommended", p.amount.multiply(rate).intValue() <= user.points ? "true" : "false");
            products.add(json);
        }
        String density = req.get("screen_density") == null ? "mdpi" : String.valueOf(req.get("screen_density"));
        return map("phone_number", number, "mobile_brand", Store.operator(phone.operatorId)[2],
                "operator_logo", server.baseUrl() + "logos/" + phone.operatorId + "_" + density + ".png",
                "has_user_topped_up", !store.topupsOf(user.walletUserId).isEmpty(), "products", products);
    }

    /**
     * Checks the product and the user's points, deducts the product's price in points and
     * records the top-up: "success" when the product is the phone's operator's, else "failed"
     * with the points given back. A retry with an idempotency key seen before gets the first
     * top-up back and makes no second one.
     */
    private Map<String, Object> requestTopup(Map<String, Object> req, long now) {
        BrowserUser user = device(req);
        String key = str(req, "idempotency_key") == null ? null : user.walletUserId + "/" + str(req, "idempotency_key");
        if (key != null && store.topupsByKey.containsKey(key)) {
            return map("points_info", pointsInfo(user, null), "topup", topupJson(store.topupsByKey.get(key)));
        }
        Store.Phone phone = knownPhone(str(req, "phone_number"));
        Product product = Store.product(str(req, "product_code"));
        if (product == null) {
            throw new ApiError(400, "InvalidProduct", "No product " + str(req, "product_code"));
        }
        int cost = product.amount.multiply(Store.pointsPerUnit(user.country)).intValue();
        if (user.points < cost) {
            throw new ApiError(400, "InsufficientPoints", "The top-up costs " + cost + " points, the user has " + user.points);
        }
        int today = 0;
        for (Topup t : store.topupsOf(user.walletUserId)) {
            if (t.createdAt / Store.DAY_MILLIS == now / Store.DAY_MILLIS && "browser".equals(t.sourceApp)) {
                today++;
            }
        }
        if (today >= Store.MAX_DAILY_TOPUPS) {
            throw new ApiError(429, "TopupRateLimitException", "At most " + Store.MAX_DAILY_TOPUPS + " top-ups a day");
        }
        Topup topup = new Topup();
        topup.airtimeId = store.newId("airtime-");
        topup.userId = user.walletUserId;
        topup.productCode = product.id;
        topup.phone = phone.number;
        topup.sourceApp = "browser";
        topup.createdAt = now;
        topup.points = cost;
        topup.product = product;
        topup.status = product.operatorId.equals(phone.operatorId) ? "success" : "failed";
        addPoints(user, "success".equals(topup.status) ? -cost : 0, now);
        store.topupsOf(user.walletUserId).add(topup);
        if (key != null) {
            store.topupsByKey.put(key, topup);
        }
        return map("points_info", pointsInfo(user, null), "topup", topupJson(topup));
    }

    static Map<String, Object> topupJson(Topup t) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("airtime_id", t.airtimeId);
        json.put("user_id", t.userId);
        json.put("product_code", t.productCode);
        json.put("status", t.status);
        json.put("source_app", t.sourceApp);
        json.put("phone_number", t.phone);
        json.put("point_value", t.points);
        json.put("created_at", t.createdAt);
        json.put("topup_cost", t.product.amount.toPlainString());
        json.put("topup_currency", t.product.currency);
        if (t.product.talktime != null) {
            json.put("talktime_value", t.product.talktime.toPlainString());
            json.put("byte_value", 0); // no data: the app reads 0 bytes as talktime
        } else {
            json.put("byte_value", t.product.bytes);
        }
        return json;
    }

    /** Top-ups created after since (millis), oldest first, at most limit. */
    private Map<String, Object> topupHistory(Map<String, Object> req) {
        BrowserUser user = device(req);
        long since = number(req, "since", 0).longValue();
        int limit = number(req, "limit", 100).intValue();
        List<Map<String, Object>> topups = new ArrayList<>();
        for (Topup t : store.topupsOf(user.walletUserId)) {
            if (t.createdAt > since && topups.size() < limit) {
                topups.add(topupJson(t));
            }
        }
        return map("topups", topups);
    }

    // ---------------------------------------------------------------- new tab page and content

    private String icon(String name, Object density) {
        return server.baseUrl() + "icons/" + name.toLowerCase(Locale.US).replace(' ', '_') + "_"
                + (density == null ? "mdpi" : density) + ".png";
    }

    /** The country's sites, most visited (by all users' reported page loads) first. */
    private Map<String, Object> popularSites(Map<String, Object> req) {
        Map<String, Integer> visits = new HashMap<>();
        for (BrowserUser user : store.devices.values()) {
            user.visitsPerDomain.forEach((domain, n) -> visits.merge(domain, n, Integer::sum));
        }
        List<String[]> sites = Store.sitesFor(str(req, "country"));
        sites.sort(Comparator.comparingInt((String[] s) -> -visits.getOrDefault(Store.domainOf(s[2]), 0)));
        List<Map<String, Object>> json = new ArrayList<>();
        for (String[] site : sites) {
            json.add(map("name", site[1], "url", site[2], "icon", icon(site[1], req.get("density"))));
        }
        return map("popular_sites", json);
    }

    /** The video pages users' reported page loads visited most, at most ten. */
    private Map<String, Object> popularVideos() {
        List<Map.Entry<String, long[]>> views = new ArrayList<>(store.videoViews.entrySet());
        views.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> -e.getValue()[0]));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        List<Map<String, Object>> videos = new ArrayList<>();
        for (Map.Entry<String, long[]> view : views.subList(0, Math.min(10, views.size()))) {
            String id = view.getKey().substring(view.getKey().indexOf("v=") + 2).split("&")[0];
            videos.add(map("id", id, "title", "Video " + id + " (" + view.getValue()[0] + " views)",
                    "url", view.getKey(), "thumbnail_url", icon("video_" + id, "mdpi"),
                    "published_at", format.format(new java.util.Date(view.getValue()[1]))));
        }
        return map("videos", videos);
    }

    private Map<String, Object> shortcuts(Map<String, Object> req) {
        authed(req);
        List<Map<String, Object>> json = new ArrayList<>();
        List<String[]> sites = Store.sitesFor(str(req, "country"));
        for (int i = 0; i < sites.size(); i++) {
            String[] site = sites.get(i);
            Map<String, Object> shortcut = new LinkedHashMap<>();
            shortcut.put("title", site[1]);
            shortcut.put("description", "Open " + site[1]);
            shortcut.put("shortcut_url", site[2]);
            shortcut.put("icon_url", icon(site[1], req.get("density")));
            shortcut.put("category", site[4]);
            shortcut.put("prepopulate", i < 4);
            shortcut.put("position", i);
            json.add(shortcut);
        }
        return map("shortcuts", json);
    }

    /** Entries for each requested tag, in the requested languages (all when none are given). */
    private Map<String, Object> contentEntries(Map<String, Object> req) {
        List<Object> languages = list(req.get("languages"));
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Object tag : list(req.get("tags"))) {
            List<Map<String, Object>> entries = new ArrayList<>();
            for (Map<String, Object> entry : store.contentEntries) {
                if (entry.get("tag").equals(tag) && (languages.isEmpty() || languages.contains(entry.get("language")))) {
                    Map<String, Object> json = new LinkedHashMap<>(entry);
                    json.put("image", icon(String.valueOf(tag), req.get("density")));
                    entries.add(json);
                }
            }
            reply.put(String.valueOf(tag), entries);
        }
        return reply;
    }

    /** Blended feed: cards a page carries, and content entries a block of the feed holds. */
    static final int FEED_PAGE_SIZE = 8;
    static final int FEED_BLOCK = 4;

    /**
     * The blended feed, one list of cards computed for the device and paged by what the request
     * carries: first_page starts at the top, a later page at offset (the cards the app holds).
     * Blocks of FEED_BLOCK content entries of the device's interests (all when none are saved;
     * entries tagged "videos" as video cards, second in each block while they last), each followed
     * by a news partner card, an ad slot (small and large by turns) and a custom card: the block's
     * headlines as HTML, or in the first block the user's uncollected content discovery bonus.
     */
    private Map<String, Object> contentFeed(Map<String, Object> req, long now) {
        BrowserUser user = store.devices.get(str(req, "hardware_id"));
        List<Map<String, Object>> articles = new ArrayList<>();
        List<Map<String, Object>> videos = new ArrayList<>();
        for (Map<String, Object> entry : store.contentEntries) {
            if (user == null || user.interests.isEmpty() || user.interests.contains(entry.get("tag"))) {
                ("videos".equals(entry.get("tag")) ? videos : articles).add(entry);
            }
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        for (int a = 0, v = 0; a < articles.size() || v < videos.size(); ) {
            boolean video = v < videos.size() && (entries.size() % FEED_BLOCK == 1 || a == articles.size());
            entries.add(video ? videos.get(v++) : articles.get(a++));
        }
        Boost bonus = user == null ? null : discoveryBonus(user, now);
        String country = String.valueOf(user == null ? str(req, "country_version") : user.country).toLowerCase(Locale.US);
        List<Object> feed = new ArrayList<>();
        StringBuilder headlines = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            Map<String, Object> card = new LinkedHashMap<>(entries.get(i));
            card.put("content_type", "videos".equals(card.get("tag")) ? "video_content" : "news_content");
            card.put("view", i % FEED_BLOCK == 0 ? "full_image" : "small_image");
            card.put("image", icon(String.valueOf(card.get("tag")), req.get("density")));
            feed.add(card);
            headlines.append("<li>").append(String.valueOf(card.get("title")).replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
            if (i % FEED_BLOCK == FEED_BLOCK - 1 || i == entries.size() - 1) {
                int block = i / FEED_BLOCK;
                feed.add(map("content_type", "dailyhunt_content", "view", "small_image"));
                feed.add(map("content_type", "ad_content", "view", "default", "placement_id", "native_" + country,
                        "ad_provider", block % 2 == 0 ? "small_native_ad" : "large_native_ad"));
                feed.add(block == 0 && bonus != null
                        ? map("content_type", "discovery_bonus_content", "view", "default", "uuid", bonus.id, "point_value", bonus.points)
                        : map("content_type", "html_content", "view", "default", "uuid", "headlines-" + block, "html", "<ul>" + headlines + "</ul>"));
                headlines.setLength(0);
            }
        }
        int from = Boolean.TRUE.equals(req.get("first_page")) ? 0 : Math.min(feed.size(), number(req, "offset", 0).intValue());
        return map("feed_entries", feed.subList(from, Math.min(feed.size(), from + FEED_PAGE_SIZE)));
    }

    /** The user's content discovery bonus, issued once a UTC day (Store.DISCOVERY_BONUS_POINTS); null once collected. */
    private Boost discoveryBonus(BrowserUser user, long now) {
        Boost today = null;
        for (Boost boost : user.boosts) {
            if ("content_discovery".equals(boost.type) && boost.issuedAt / Store.DAY_MILLIS == now / Store.DAY_MILLIS) today = boost;
        }
        if (today == null) {
            today = addBoost(user, "content_discovery", Store.DISCOVERY_BONUS_POINTS, 100, "ribbon", 4, now);
        }
        return today.redeemedOn == 0 ? today : null;
    }

    private Map<String, Object> saveInterests(Map<String, Object> req) {
        BrowserUser user = device(req);
        user.interests.clear();
        for (Object interest : list(req.get("interests"))) {
            user.interests.add(String.valueOf(interest));
        }
        return map("user_interests", user.interests);
    }

    private Map<String, Object> userProfile(BrowserUser user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        if (user.birthdaySeconds >= 0) {
            profile.put("birthday", user.birthdaySeconds * 1000);
        }
        profile.put("gender", user.gender);
        return map("user_interests", user.interests, "profile", profile);
    }

    private Map<String, Object> updateUserProfile(Map<String, Object> req) {
        BrowserUser user = authed(req);
        user.birthdaySeconds = number(req, "date_of_birth", -1).longValue();
        user.gender = str(req, "gender");
        return new HashMap<>();
    }

    /** Segments from the user's declared profile and from the categories of the sites they visit. */
    private Map<String, Object> adConfig(Map<String, Object> req) {
        BrowserUser user = authed(req);
        Map<String, Object> declared = new HashMap<>();
        if (user.gender != null) {
            declared.put("gender", user.gender);
        }
        if (user.birthdaySeconds > 0) {
            long years = (System.currentTimeMillis() / 1000 - user.birthdaySeconds) / (365L * 24 * 3600);
            declared.put("age", years < 25 ? "18-24" : years < 35 ? "25-34" : years < 50 ? "35-49" : "50+");
        }
        Map<String, Object> categories = websiteCategories();
        Map<String, Integer> behavioral = new HashMap<>();
        user.visitsPerDomain.forEach((domain, n) -> {
            if (categories.containsKey(domain)) {
                behavioral.merge((String) categories.get(domain), n, Integer::sum);
            }
        });
        Map<String, Object> segments = new HashMap<>();
        behavioral.forEach((category, n) -> segments.put(category, String.valueOf(n)));
        String country = str(req, "country") == null ? user.country : str(req, "country");
        // Keyword suggestions: the country's sites, suggested when a typed text names one.
        List<Map<String, Object>> keywords = new ArrayList<>();
        for (String[] site : Store.sitesFor(country)) {
            keywords.add(map("url", site[2], "line_1", site[1], "line_2", "Open " + site[1],
                    "keywords", java.util.Arrays.asList(site[1].toLowerCase(Locale.ROOT), Store.domainOf(site[2]))));
        }
        // Banner shares in percent: the app wall gets a share only where app-wall ads run.
        boolean appWall = false;
        for (String[] app : Store.rowsFor(Store.CPI_APPS, country)) {
            appWall |= app[3].equals("appwall");
        }
        Map<String, Object> reply = map("native_placement_id", "native_" + country.toLowerCase(Locale.US),
                "behavioral_segments_v2", segments, "declared_segments", declared);
        reply.put("mopub_banner_placement_id", "banner_" + country.toLowerCase(Locale.US));
        reply.put("keyword_suggestions", keywords);
        reply.put("banner_type_ratios", map("programmatic_ads", appWall ? 70 : 80, "trending_search_term", 20,
                "app_wall", appWall ? 10 : 0));
        reply.put("pages_between_interstitial_ads", Store.PAGES_BETWEEN_INTERSTITIALS);
        reply.put("interstitial_cool_down_seconds", Store.INTERSTITIAL_COOL_DOWN_SECONDS);
        reply.put("pageloads_before", Store.PAGELOADS_BEFORE_INTERSTITIALS);
        reply.put("banner_adserver_impression_cap", Store.BANNER_IMPRESSION_CAP);
        // Retargeted ads are refreshed hourly while the user has visited products, else daily.
        reply.put("ad_retargeting_refresh_rate_seconds", user.productPages.isEmpty() ? 24 * 3600 : 3600);
        return reply;
    }

    private static Map<String, Object> websiteCategories() {
        Map<String, Object> categories = new HashMap<>();
        for (String[] site : Store.SITES) {
            categories.put(Store.domainOf(site[2]), site[3]);
        }
        return categories;
    }

    // ---------------------------------------------------------------- searches and ads seen in page loads

    /**
     * A search page's query (a "q" parameter on a search host) counts towards trending searches;
     * a page below the root of a shopping site is a product the user looked at.
     */
    private void recordSearchOrProduct(BrowserUser user, String domain, String url) {
        java.net.URI uri = java.net.URI.create(url);
        if ((domain.startsWith("bing.") || domain.startsWith("google.")) && uri.getRawQuery() != null) {
            for (String param : uri.getRawQuery().split("&")) {
                if (param.startsWith("q=") && param.length() > 2) {
                    String query = java.net.URLDecoder.decode(param.substring(2), java.nio.charset.StandardCharsets.UTF_8);
                    store.searches.merge(query.trim().toLowerCase(Locale.ROOT), 1, Integer::sum);
                }
            }
        } else if ("IAB22".equals(websiteCategories().get(domain)) && uri.getHost() != null && uri.getPath().length() > 1) {
            user.productPages.remove(url);
            user.productPages.add(url);
        }
    }

    /** Users' most searched queries, topped up with the country's site names to TRENDING_SEARCHES. */
    static final int TRENDING_SEARCHES = 5;

    private Map<String, Object> trendingSearches(Map<String, Object> req) {
        device(req);
        List<String> queries = new ArrayList<>(store.searches.keySet());
        queries.sort(Comparator.comparingInt((String q) -> -store.searches.get(q)));
        queries = new ArrayList<>(queries.subList(0, Math.min(TRENDING_SEARCHES, queries.size())));
        for (String[] site : Store.sitesFor(str(req, "country_version"))) {
            if (queries.size() < TRENDING_SEARCHES && !queries.contains(site[1].toLowerCase(Locale.ROOT))) {
                queries.add(site[1].toLowerCase(Locale.ROOT));
            }
        }
        // No url: the app searches with its own search engine.
        return map("trending_searches", queries, "source", "users", "url", "");
    }

    /** The product pages the user visited last, newest first, as product ads. */
    private Map<String, Object> retargetedAds(Map<String, Object> req) {
        BrowserUser user = authed(req);
        List<String> pages = new ArrayList<>(user.productPages);
        java.util.Collections.reverse(pages);
        List<Map<String, Object>> ads = new ArrayList<>();
        for (String url : pages.subList(0, Math.min(10, pages.size()))) {
            // The product's name: the longest segment of the page's path, e.g. /red-shoes/p/123.
            String name = "";
            for (String segment : java.net.URI.create(url).getPath().split("/")) {
                name = segment.length() > name.length() ? segment : name;
            }
            String pid = "p" + Integer.toHexString(url.hashCode());
            String image = server.baseUrl() + "products/" + pid + "_";
            // The stand-in can't know the price: it is drawn from the URL so a product keeps one.
            ads.add(map("pid", pid, "product_name", name.replace('-', ' '),
                    "product_url", url,
                    "price", map("currency", Store.currencyOf(user.country),
                            "amount", Store.minDisbursement(user.country).multiply(BigDecimal.valueOf(10 + Math.floorMod(url.hashCode(), 90))).doubleValue()),
                    "images", map("200x200", image + "200.png", "400x400", image + "400.png")));
        }
        return map("retargeted_ads", ads);
    }

    /** The app-install ads for the user's country, each with its placement and a tracking link. */
    private Map<String, Object> cpiList(Map<String, Object> req) {
        BrowserUser user = authed(req);
        List<Map<String, Object>> ads = new ArrayList<>();
        for (String[] app : Store.rowsFor(Store.CPI_APPS, user.country)) {
            String storeLink = "https://play.google.com/store/apps/details?id=" + app[2];
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("app_name", app[1]);
            ad.put("playstore_link", storeLink);
            ad.put("package_id", app[2]);
            ad.put("icon_url", icon(app[1], req.get("density")));
            ad.put("additional_image_url", icon(app[1] + " banner", req.get("density")));
            ad.put("cost", app[4]);
            ad.put("rating", app[5]);
            ad.put("tracking_link", storeLink + "&referrer=utm_source%3Dbrowser%26utm_content%3D" + user.id);
            ad.put("placement", app[3]);
            ads.add(ad);
        }
        return map("cpi_ads", ads);
    }

    // ---------------------------------------------------------------- rewarded videos and beacon brand

    /** A watched rewarded video issues a redeemable boost, at most MAX_DAILY_VIDEO_BOOSTS a UTC day. */
    private Map<String, Object> issueVideoBoost(Map<String, Object> req, long now) {
        BrowserUser user = device(req);
        int today = 0;
        for (Boost boost : user.boosts) {
            if ("rewarded_video".equals(boost.type) && boost.issuedAt / Store.DAY_MILLIS == now / Store.DAY_MILLIS) {
                today++;
            }
        }
        if (today >= Store.MAX_DAILY_VIDEO_BOOSTS) {
            return map("success", false);
        }
        addBoost(user, "rewarded_video", Store.VIDEO_BOOST_POINTS, 100, "video", 1, now);
        return map("success", true);
    }

    private static String[] brandFor(BrowserUser user) {
        List<String[]> brands = Store.rowsFor(Store.BRANDS, user.country);
        if (brands.isEmpty()) {
            throw new ApiError(404, "NoBeaconBrand", "No brand runs in " + user.country);
        }
        return brands.get(0);
    }

    private Map<String, Object> beaconBrand(BrowserUser user, Object density) {
        String[] brand = brandFor(user);
        String key = brand[2].replace('.', '_');
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("app_package", brand[2]);
        reply.put("brand_name", brand[1]);
        reply.put("brand_background_url", icon(brand[1] + " background", density));
        reply.put("brand_icon_url", icon(brand[1] + " icon", density));
        reply.put("brand_logo_url", icon(brand[1] + " logo", density));
        reply.put("card_title", "Earn more with " + brand[1]);
        reply.put("card_desc", "Watch a short video from " + brand[1] + " to earn " + Store.BRAND_BOOST_POINTS + " points.");
        reply.put("dialog_title", "A bonus from " + brand[1]);
        reply.put("dialog_desc", "Watch the video to earn " + Store.BRAND_BOOST_POINTS + " points today.");
        reply.put("banner_ad_unit_id", key + "_banner");
        reply.put("interstitial_ad_unit_id", key + "_interstitial");
        reply.put("video_ad_unit_id", key + "_video");
        return reply;
    }

    /** The brand video was watched: the brand's boost is live for a day (once while it is live). */
    private Map<String, Object> activateBrandBoost(Map<String, Object> req, long now) {
        BrowserUser user = device(req);
        brandFor(user);
        if (user.brandBoostUntil <= now / 1000) {
            user.brandVideoWatchedAt = now / 1000;
            user.brandBoostUntil = now / 1000 + Store.DAY_MILLIS / 1000;
            addBoost(user, "brand", Store.BRAND_BOOST_POINTS, 100, "video", 0, now).expiresAt = user.brandBoostUntil;
        }
        return map("expiration_time", user.brandBoostUntil, "watched_at", user.brandVideoWatchedAt);
    }

    // ---------------------------------------------------------------- waitlist and app versions

    /** Puts the device at the end of its country's waitlist (once; a second call keeps its place). */
    private Map<String, Object> joinWaitlist(Map<String, Object> req) {
        String country = str(req, "country") == null ? "" : str(req, "country").toUpperCase(Locale.US);
        List<String> line = store.waitlists.computeIfAbsent(country, c -> new ArrayList<>());
        if (!line.contains(str(req, "hardware_id"))) {
            line.add(str(req, "hardware_id"));
            store.waitlistNumbers.computeIfAbsent(country, c -> new ArrayList<>()).add(str(req, "phone_number"));
        }
        return waitlistPlace(country, str(req, "hardware_id"));
    }

    private Map<String, Object> waitlistPosition(Map<String, Object> req) {
        String country = str(req, "country") == null ? "" : str(req, "country").toUpperCase(Locale.US);
        return waitlistPlace(country, str(req, "hardware_id"));
    }

    /** People ahead (not yet admitted), people behind, and whether the device is admitted. */
    private Map<String, Object> waitlistPlace(String country, String hardwareId) {
        List<String> line = store.waitlists.getOrDefault(country, new ArrayList<>());
        int index = line.indexOf(hardwareId);
        if (index < 0) {
            throw new ApiError(404, "NotOnWaitlist", "This device is not on the " + country + " waitlist");
        }
        int admitted = store.waitlistAdmitted.getOrDefault(country, 0);
        return map("position_in_line", Math.max(0, index - admitted), "num_behind", line.size() - index - 1,
                "eligible_to_register", index < admitted);
    }

    /** The versions set for runs (ApiServer.setMinimumVersions); the stand-in has English texts only. */
    private Map<String, Object> minimumVersions() {
        String desc = store.minSuggestedVersion == 0 ? null
                : "Version " + store.minSuggestedVersion + " is out: update the app to keep earning points.";
        return map("minimum_supported_version", store.minSupportedVersion,
                "minimum_suggested_version", store.minSuggestedVersion,
                "minimum_supported_version_desc", desc,
                "minimum_supported_version_desc_local", desc);
    }

    // ---------------------------------------------------------------- batches and experiments

    /** Counts each batched counter; an experiment report whose variant differs is counted too. */
    private Map<String, Object> batch(Map<String, Object> req) {
        Map<String, Object> calls = req.get("batched_calls") instanceof Map
                ? (Map<String, Object>) req.get("batched_calls") : new HashMap<>();
        int accepted = 0;
        for (Object item : list(calls.get("counter"))) {
            Map<String, Object> counter = (Map<String, Object>) item;
            List<String> keys = new ArrayList<>();
            for (int i = 1; i <= 6 && counter.get("key" + i) != null; i++) {
                keys.add(String.valueOf(counter.get("key" + i)));
            }
            store.count(keys, number(counter, "count", 1).intValue());
            accepted++;
        }
        String hardwareId = str(req, "hardware_id");
        for (Object item : list(calls.get("experiment"))) {
            Map<String, Object> report = (Map<String, Object>) item;
            String name = str(report, "experiment_name");
            Store.Experiment experiment = store.experiments.get(name);
            int actual = experiment == null ? 0 : experiment.variantFor(name, hardwareId);
            List<String> keys = new ArrayList<>();
            keys.add("experiment");
            keys.add(String.valueOf(name));
            keys.add(actual == number(report, "expected_variant", 0).intValue() ? "match" : "mismatch");
            store.count(keys, 1);
            accepted++;
        }
        return map("accepted", accepted);
    }

    private Map<String, Object> experiments(Map<String, Object> req) {
        String hardwareId = str(req, "hardware_id");
        Map<String, Object> variants = new HashMap<>();
        Map<String, Object> metadata = new HashMap<>();
        store.experiments.forEach((name, experiment) -> {
            variants.put(name, experiment.variantFor(name, hardwareId));
            if (experiment.metadata != null) {
                metadata.put(name, experiment.metadata);
            }
        });
        // The stand-in can't place a caller's IP, so the country is the one the app sent.
        String country = str(req, "country_version");
        return map("experiment_data", variants, "experiment_metadata", metadata,
                "country", country == null ? "" : country.toUpperCase(Locale.US));
    }

    private Map<String, Object> experimentMetaData(Map<String, Object> req) {
        Store.Experiment experiment = store.experiments.get(str(req, "experiment_name"));
        return map("experiment_meta_data", experiment == null || experiment.metadata == null
                ? new HashMap<>() : experiment.metadata);
    }

    /** A heap dump (v1/hprof/upload or the relay): gzipped bytes, kept only as a count per device. */
    JSONObject hprofUpload(String hardwareId, byte[] body) {
        BrowserUser user = hardwareId == null ? null : store.devices.get(hardwareId);
        if (user != null) {
            user.reports.add(map("endpoint", "v1/hprof/upload", "bytes", body.length));
        }
        return ApiServer.json(map("received_bytes", body.length));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() {
        return new JSONObject();
    }

    static String str(Map<String, Object> req, String key) {
        Object value = req.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static Number number(Map<String, Object> req, String key, Number fallback) {
        Object value = req.get(key);
        return value instanceof Number ? (Number) value : fallback;
    }

    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
