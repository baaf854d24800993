package apiserver;

import apiserver.ApiServer.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP APIs (see ApiServer): the news partner's syndication API
 * (DailyHunt's), whose host can't be had. com.alrarel.browser.api.dailyhunt.DailyHuntRequest calls
 * it at the base URI the system property alrarel.dailyhunt.uri names. It answers the items that
 * GetDailyhuntContentRequest asks for (GET v2/syndication/items): the stand-in's content entries
 * in the requested language (langCode), newest first, pageSize at a time, with the URL of the next
 * page (which carries its offset) in the shape DailyHuntNewsRepository reads.
 */
final class NewsPartnerApi {
    static final String ITEMS = "v2/syndication/items";

    private final Store store;
    private final ApiServer server;

    NewsPartnerApi(Store store, ApiServer server) {
        this.store = store;
        this.server = server;
    }

    JSONObject answer(String endpoint, String query) {
        if (!ITEMS.equals(endpoint)) {
            throw new ApiError(404, "NotFound", "No news partner endpoint " + endpoint);
        }
        Map<String, String> args = new HashMap<>();
        for (String arg : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = arg.split("=", 2);
            args.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String language = args.getOrDefault("langCode", "en");
        int pageSize = Integer.parseInt(args.getOrDefault("pageSize", "10"));
        int offset = Integer.parseInt(args.getOrDefault("offset", "0"));
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Map<String, Object> entry : store.contentEntries) {
            if (language.equals(entry.get("language"))) entries.add(entry);
        }
        entries.sort(Comparator.comparingLong((Map<String, Object> e) -> -(Long) e.get("published_at")));
        String base = "http://" + server.host() + ":" + server.port() + ApiServer.NEWS_PARTNER_PATH;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> entry : entries.subList(Math.min(offset, entries.size()), Math.min(offset + pageSize, entries.size()))) {
            rows.add(BrowserApi.map("id", entry.get("uuid"), "title", entry.get("title"), "source", entry.get("source"),
                    "publishTime", entry.get("published_at"), "deepLinkUrl", entry.get("link"),
                    "images", Collections.singletonList(base + "images/{CMD}/" + entry.get("tag") + "_{W}x{H}_{Q}.{EXT}")));
        }
        String next = base + ITEMS + "?cid=" + args.getOrDefault("cid", "1") + "&langCode=" + language
                + "&pageSize=" + pageSize + "&offset=" + (offset + pageSize);
        return ApiServer.json(BrowserApi.map("data", BrowserApi.map("nextPageUrl", next, "rows", rows)));
    }
}
