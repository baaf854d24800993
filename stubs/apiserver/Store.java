package apiserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the stand-in for the app's two HTTP APIs (see ApiServer): the state it keeps in memory
 * (wallet users, phone numbers, sessions, browser users, points, boosts, top-ups, counters,
 * experiments...) and the small catalogue it serves from (operators, products, sites, content).
 * Every field is guarded by the Store itself: ApiServer answers one call at a time under its lock.
 */
final class Store {
    // ---------------------------------------------------------------- rules the stand-in states
    /** Points per page load reported, and page loads per UTC day that still earn points. */
    static final int POINTS_PER_PAGELOAD = 1;
    static final int MAX_DAILY_PAGELOADS = 50;
    /** Days of browsing in a row that complete the streak boost, and what it is worth. */
    static final int STREAK_DAYS = 7;
    static final int STREAK_POINTS = 100;
    static final int WELCOME_POINTS = 50;
    /** A user back after this many UTC days or more away is given a welcome-back boost worth WELCOME_BACK_POINTS. */
    static final int WELCOME_BACK_DAYS_AWAY = 1;
    static final int WELCOME_BACK_POINTS = 20;
    /** A referrer earns REFERRAL_VALUE once the referee has REFERREE_POINTS_NEEDED points. */
    static final int REFERRAL_VALUE = 200;
    static final int REFERREE_VALUE = 100;
    static final int REFERREE_POINTS_NEEDED = 20;
    static final int REFERREE_DAYS_NEEDED = 3;
    /** Top-ups a browser user may request per UTC day. */
    static final int MAX_DAILY_TOPUPS = 5;
    /** Ad pacing the ad configuration states: interstitials and banner impressions. */
    static final int PAGES_BETWEEN_INTERSTITIALS = 10;
    static final int INTERSTITIAL_COOL_DOWN_SECONDS = 300;
    static final int PAGELOADS_BEFORE_INTERSTITIALS = 20;
    static final int BANNER_IMPRESSION_CAP = 30;
    /** A watched rewarded video issues a boost worth VIDEO_BOOST_POINTS, at most this many a UTC day. */
    static final int VIDEO_BOOST_POINTS = 10;
    static final int MAX_DAILY_VIDEO_BOOSTS = 3;
    /** A content discovery bonus worth this, once a UTC day, is collected from the blended feed. */
    static final int DISCOVERY_BONUS_POINTS = 5;
    /** A watched brand video makes the brand's boost live for a day; it is worth BRAND_BOOST_POINTS. */
    static final int BRAND_BOOST_POINTS = 20;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** A four-digit code, as an SMS would carry it: the app's code pages take exactly four digits. */
    String newCode() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    // ---------------------------------------------------------------- wallet side
    static final class Phone {
        final String number;
        String operatorId;
        String circleId;
        String nickname;
        boolean enabled = true;

        Phone(String number) {
            this.number = number;
        }
    }

    static final class WalletUser {
        final String id;
        final String country;
        BigDecimal balance = BigDecimal.ZERO;
        long balanceAt;
        final Map<String, Phone> phones = new LinkedHashMap<>();
        /** Credits to the balance: created_at, accounting_id, source_client, currency, amount, message. */
        final List<Map<String, Object>> credits = new ArrayList<>();
        /** Airtime gifts sent or received, in the fields of a credit plus sender and receiver. */
        final List<Map<String, Object>> gifts = new ArrayList<>();
        final Set<String> fcmTokens = new HashSet<>();

        WalletUser(String id, String country) {
            this.id = id;
            this.country = country;
        }

        String currency() {
            return currencyOf(country);
        }
    }

    final Map<String, WalletUser> walletUsers = new HashMap<>();
    final Map<String, WalletUser> walletSessions = new HashMap<>();
    /** Phone number -> the wallet user who confirmed it. */
    final Map<String, WalletUser> phoneOwners = new HashMap<>();
    /** Codes the stand-in issued and not yet used: "login:" + phone, or "add:" + user + ":" + phone. */
    final Map<String, String> pendingCodes = new HashMap<>();
    /** The last code issued per phone number, for runs and tests that can't read an SMS. */
    final Map<String, String> lastCodes = new HashMap<>();

    void credit(WalletUser user, BigDecimal amount, String source, String message, long now) {
        user.balance = user.balance.add(amount);
        user.balanceAt = now;
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("created_at", now);
        credit.put("accounting_id", newId("credit-"));
        credit.put("source_client", source);
        credit.put("currency", user.currency());
        credit.put("amount", amount.toPlainString());
        credit.put("message", message);
        user.credits.add(credit);
    }

    /**
     * Credits the receiver with an airtime gift and records it. A sender this server holds pays
     * from its balance and sees the gift too; any other sender is a user of another wallet client.
     */
    void gift(String senderPhone, String receiverPhone, BigDecimal amount, String message, long now) {
        WalletUser receiver = phoneOwners.get(receiverPhone);
        WalletUser sender = phoneOwners.get(senderPhone);
        if (receiver == null || (sender != null && sender.balance.compareTo(amount) < 0)) {
            throw new IllegalArgumentException("Unknown receiver, or the sender's balance is too low");
        }
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("accounting_id", newId("gift-"));
        gift.put("sender_id", sender != null ? sender.id : "external-" + senderPhone);
        gift.put("sender_phone", senderPhone);
        gift.put("receiver_id", receiver.id);
        gift.put("receiver_phone", receiverPhone);
        gift.put("created_at", now);
        gift.put("amount", amount.toPlainString());
        gift.put("currency_code", receiver.currency());
        gift.put("message", message);
        if (sender != null) {
            sender.balance = sender.balance.subtract(amount);
            sender.balanceAt = now;
            sender.gifts.add(gift);
        }
        receiver.balance = receiver.balance.add(amount);
        receiver.balanceAt = now;
        receiver.gifts.add(gift);
    }

    // ---------------------------------------------------------------- top-ups (both APIs)
    static final class Topup {
        String airtimeId;
        String userId;
        String productCode;
        String status;
        String sourceApp;
        String phone;
        long createdAt;
        long points = -1;
        Product product;
    }

    /** Wallet user id -> their top-ups, oldest first. */
    final Map<String, List<Topup>> topups = new HashMap<>();
    /** Wallet user id + "/" + idempotency key -> the top-up it made. */
    final Map<String, Topup> topupsByKey = new HashMap<>();

    List<Topup> topupsOf(String walletUserId) {
        return topups.computeIfAbsent(walletUserId, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- browser side
    static final class Boost {
        final String id;
        final String type;
        final int points;
        final String icon;
        final int priority;
        int progress;
        long expiresAt;
        long redeemedOn;
        final Map<String, Object> params = new HashMap<>();
        /** For a referral boost: the browser user whose progress it follows. */
        String refereeId;
        /** When it was issued (millis). */
        long issuedAt;

        Boost(String id, String type, int points, int progress, String icon, int priority) {
            this.id = id;
            this.type = type;
            this.points = points;
            this.progress = progress;
            this.icon = icon;
            this.priority = priority;
        }
    }

    static final class BrowserUser {
        final String id;
        final String hardwareId;
        final String walletUserId;
        final String country;
        final String referralCode;
        final long createdOn;
        String sessionToken;
        String referredBy;
        String promoCode;
        int points;
        long pointsUpdatedAt;
        /** UTC day number -> page loads reported for it. */
        final TreeMap<Long, Integer> pageloadsPerDay = new TreeMap<>();
        final Map<String, Integer> visitsPerDomain = new HashMap<>();
        final List<Boost> boosts = new ArrayList<>();
        final Map<String, Object> boostedRewards = new HashMap<>();
        final Set<String> interests = new HashSet<>();
        long birthdaySeconds = -1;
        String gender;
        String gcmToken;
        int referralLinksIssued;
        final List<Map<String, Object>> reports = new ArrayList<>();
        /** Product pages of shopping sites the user's page loads visited, oldest first. */
        final Set<String> productPages = new java.util.LinkedHashSet<>();
        /** When the brand video was last watched and until when its boost is live (seconds). */
        long brandVideoWatchedAt;
        long brandBoostUntil;

        BrowserUser(String id, String hardwareId, String walletUserId, String country, String referralCode, long now) {
            this.id = id;
            this.hardwareId = hardwareId;
            this.walletUserId = walletUserId;
            this.country = country;
            this.referralCode = referralCode;
            this.createdOn = now;
            this.pointsUpdatedAt = now;
        }
    }

    final Map<String, BrowserUser> devices = new HashMap<>();
    final Map<String, BrowserUser> browserSessions = new HashMap<>();
    final Map<String, BrowserUser> referralCodes = new HashMap<>();

    static final class Promo {
        final int reward;
        final long expiresAt;

        Promo(int reward, long expiresAt) {
            this.reward = reward;
            this.expiresAt = expiresAt;
        }
    }

    /** Lower-cased promo code -> its reward; users' referral codes are looked up separately. */
    final Map<String, Promo> promoCodes = new HashMap<>();

    /** Video page URL (a YouTube watch page) -> {views by all users, first seen (millis)}. */
    final Map<String, long[]> videoViews = new LinkedHashMap<>();

    /** Search query (lower-cased) -> times users' page loads searched it. */
    final Map<String, Integer> searches = new HashMap<>();

    /** Facebook access token -> the wallet user it signed in (the stand-in can't ask Facebook whose it is). */
    final Map<String, WalletUser> facebookUsers = new HashMap<>();

    /** Country -> hardware ids on its registration waitlist in the order they joined. */
    final Map<String, List<String>> waitlists = new HashMap<>();
    /** Country -> how many from the front of its waitlist may register now. */
    final Map<String, Integer> waitlistAdmitted = new HashMap<>();
    /** Country -> the phone numbers given on joining its waitlist, in the order they came. */
    final Map<String, List<String>> waitlistNumbers = new HashMap<>();

    /** App versions below these are blocked / nudged to update (0: none). */
    int minSupportedVersion;
    int minSuggestedVersion;

    /** Domains listed in the ad-block whitelist file. */
    final Set<String> adblockWhitelist = new java.util.TreeSet<>();

    // ---------------------------------------------------------------- counters and experiments
    /** "key1/key2/..." -> total count, from both APIs' batches. */
    final Map<String, Integer> counters = new TreeMap<>();

    void count(List<String> keys, int n) {
        counters.merge(String.join("/", keys), n, Integer::sum);
    }

    static final class Experiment {
        final int variants;
        final Integer forcedVariant;
        final Map<String, Object> metadata;

        Experiment(int variants, Integer forcedVariant, Map<String, Object> metadata) {
            this.variants = variants;
            this.forcedVariant = forcedVariant;
            this.metadata = metadata;
        }

        /** A forced variant, or one drawn from the device id so a device keeps its variant. */
        int variantFor(String name, String hardwareId) {
            if (forcedVariant != null) {
                return forcedVariant;
            }
            return Math.floorMod((name + ":" + hardwareId).hashCode(), Math.max(1, variants));
        }
    }

    final Map<String, Experiment> experiments = new TreeMap<>();

    // ---------------------------------------------------------------- catalogue
    /** Country -> {currency, points per unit of currency, minimum disbursement amount}. */
    private static final String[][] CURRENCIES = {
            {"IN", "INR", "10", "10"},
            {"PH", "PHP", "5", "20"},
            {"ID", "IDR", "0.01", "10000"},
            {"", "USD", "100", "1"},
    };

    private static String[] currencyRow(String country) {
        for (String[] row : CURRENCIES) {
            if (row[0].equalsIgnoreCase(country == null ? "" : country)) {
                return row;
            }
        }
        return CURRENCIES[CURRENCIES.length - 1];
    }

    static String currencyOf(String country) {
        return currencyRow(country)[1];
    }

    static BigDecimal pointsPerUnit(String country) {
        return new BigDecimal(currencyRow(country)[2]);
    }

    static BigDecimal minDisbursement(String country) {
        return new BigDecimal(currencyRow(country)[3]);
    }

    /** {country, operator id, name}; circles only where the country has them. */
    static final String[][] OPERATORS = {
            {"IN", "airtel", "Airtel"}, {"IN", "jio", "Jio"}, {"IN", "vi", "Vi"},
            {"PH", "globe", "Globe"}, {"PH", "smart", "Smart"},
            {"ID", "telkomsel", "Telkomsel"}, {"ID", "indosat", "Indosat"},
    };
    static final String[][] CIRCLES = {
            {"IN", "dl", "Delhi"}, {"IN", "mh", "Maharashtra"}, {"IN", "ka", "Karnataka"},
    };
    /** Talktime amounts per country; each operator also sells one 1 GB data pack at 10x the first. */
    private static final String[][] TALKTIME = {
            {"IN", "10", "20", "50", "100"},
            {"PH", "15", "30", "50", "100"},
            {"ID", "5000", "10000", "25000", "50000"},
    };

    static String[] operator(String id) {
        for (String[] row : OPERATORS) {
            if (row[1].equals(id)) {
                return row;
            }
        }
        return null;
    }

    static String[] circle(String id) {
        for (String[] row : CIRCLES) {
            if (row[1].equals(id)) {
                return row;
            }
        }
        return null;
    }

    static final class Product {
        String id;
        String operatorId;
        BigDecimal amount;
        String currency;
        BigDecimal talktime;
        long bytes = -1;
        long validityMillis;
        String planType;
        String details;
    }

    static List<Product> productsOf(String operatorId) {
        List<Product> products = new ArrayList<>();
        String[] op = operator(operatorId);
        if (op == null) {
            return products;
        }
        for (String[] row : TALKTIME) {
            if (!row[0].equals(op[0])) {
                continue;
            }
            for (int i = 1; i < row.length; i++) {
                Product p = new Product();
                p.id = operatorId + "_tt_" + row[i];
                p.operatorId = operatorId;
                p.amount = new BigDecimal(row[i]);
                p.currency = currencyOf(op[0]);
                p.talktime = p.amount;
                p.validityMillis = 28 * DAY_MILLIS;
                p.planType = "talktime";
                p.details = row[i] + " " + p.currency + " talktime";
                products.add(p);
            }
            Product data = new Product();
            data.id = operatorId + "_data_1gb";
            data.operatorId = operatorId;
            data.amount = new BigDecimal(row[1]).multiply(BigDecimal.TEN);
            data.currency = currencyOf(op[0]);
            data.bytes = 1L << 30;
            data.validityMillis = 28 * DAY_MILLIS;
            data.planType = "data";
            data.details = "1 GB data for 28 days";
            products.add(data);
        }
        return products;
    }

    static Product product(String productId) {
        String operatorId = productId == null ? "" : productId.split("_")[0];
        for (Product p : productsOf(operatorId)) {
            if (p.id.equals(productId)) {
                return p;
            }
        }
        return null;
    }

    /** {country or "" for all, name, url, IAB category, the category's name}. */
    static final String[][] SITES = {
            {"", "Wikipedia", "https://www.wikipedia.org/", "IAB5", "Education"},
            {"", "YouTube", "https://m.youtube.com/", "IAB1", "Arts & Entertainment"},
            {"", "Weather", "https://weather.com/", "IAB15", "Science"},
            {"", "Cricket scores", "https://www.espncricinfo.com/", "IAB17", "Sports"},
            {"IN", "Flipkart", "https://www.flipkart.com/", "IAB22", "Shopping"},
            {"IN", "IRCTC", "https://www.irctc.co.in/", "IAB20", "Travel"},
            {"PH", "Lazada", "https://www.lazada.com.ph/", "IAB22", "Shopping"},
            {"ID", "Tokopedia", "https://www.tokopedia.com/", "IAB22", "Shopping"},
    };

    /** App-install ads: {country or "" for all, app name, package, placement, cost, rating}. */
    static final String[][] CPI_APPS = {
            {"", "Puzzle Days", "com.example.puzzledays", "banner", "0.40", "4.3"},
            {"", "Quick Notes", "com.example.quicknotes", "homepage", "0.25", "4.1"},
            {"", "Cricket Live", "com.example.cricketlive", "appwall", "0.35", "4.5"},
            {"IN", "Rail Times", "com.example.railtimes", "appwall", "0.30", "4.0"},
            {"PH", "Jeep Routes", "com.example.jeeproutes", "homepage", "0.30", "3.9"},
            {"ID", "Ojek Fare", "com.example.ojekfare", "banner", "0.30", "4.2"},
    };

    /** Beacon brands: {country or "" for all, brand name, app package}; the first that fits is served. */
    static final String[][] BRANDS = {
            {"", "Sunrise Tea", "com.example.sunrisetea"},
    };

    static List<String[]> rowsFor(String[][] rows, String country) {
        List<String[]> fit = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].isEmpty() || row[0].equalsIgnoreCase(country == null ? "" : country)) {
                fit.add(row);
            }
        }
        return fit;
    }

    static List<String[]> sitesFor(String country) {
        return rowsFor(SITES, country);
    }

    static String domainOf(String url) {
        try {
            // A page load carries its host alone, as the app records it.
            String host = url.contains("://") ? java.net.URI.create(url).getHost() : url;
            if (host == null) {
                return null;
            }
            host = host.toLowerCase(Locale.US);
            return host.startsWith("www.") ? host.substring(4) : host.startsWith("m.") ? host.substring(2) : host;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Content entries: uuid, feed_uuid, tag, language, title, summary, image, published_at, link, source. */
    final List<Map<String, Object>> contentEntries = new ArrayList<>();

    void addContentEntry(String tag, String language, String title, String summary, String link, long publishedAt) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("uuid", newId("entry-"));
        entry.put("feed_uuid", "feed-" + tag + "-" + language);
        entry.put("tag", tag);
        entry.put("language", language);
        entry.put("title", title);
        entry.put("summary", summary);
        entry.put("published_at", publishedAt);
        entry.put("link", link);
        entry.put("source", domainOf(link));
        contentEntries.add(entry);
    }

    Store(long now) {
        // A few entries per interest so a fresh stand-in has something to show; tests add more.
        String[] tags = {"news", "sports", "technology", "videos"};
        for (String tag : tags) {
            for (String language : new String[]{"en", "hi"}) {
                for (int i = 1; i <= 2; i++) {
                    addContentEntry(tag, language, "Story " + i + " about " + tag,
                            "A short summary of story " + i + " about " + tag + ".",
                            (tag.equals("videos") ? "https://m.youtube.com/watch?v=" + language + i + "&story="
                                    : "https://www.wikipedia.org/wiki/" + tag + "?story=") + i + "&lang=" + language,
                            now - i * 3600_000L);
                }
            }
        }
    }
}
