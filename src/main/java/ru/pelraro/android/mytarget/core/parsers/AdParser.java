package ru.pelraro.android.mytarget.core.parsers;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.mytarget.MyTargetLog;
import ru.pelraro.android.mytarget.core.AdSlot;
import ru.pelraro.android.mytarget.core.constants.ParamKeys;
import ru.pelraro.android.mytarget.core.models.AdResponse;
import ru.pelraro.android.mytarget.core.models.AdSection;

/**
 * Reads a section's JSON: {"banners": [...], "sections": [{"url", "stats": {type: [urls]},
 * "next": {...}}]}. Banners go into the response (counted on the main counter), listed
 * sections become the section's children, each with its fallback chain.
 */
public final class AdParser {

    /**
     * A disabled slot takes no banners. Bad JSON adds nothing.
     */
    public static void parse(String data, AdResponse response, AdSlot slot, AdSection section, Context context) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray banners = json.optJSONArray("banners");
            if (banners != null && slot.isEnabled()) {
                for (int i = 0; i < banners.length(); i++) {
                    response.addBanner(banners.getJSONObject(i));
                    response.getCounter(ParamKeys.MAIN_COUNTER).increment();
                }
            }
            JSONArray sections = json.optJSONArray("sections");
            if (sections != null) {
                for (int i = 0; i < sections.length(); i++) {
                    AdSection child = parseSection(sections.getJSONObject(i));
                    if (child != null) {
                        section.getChildren().add(child);
                    }
                }
            }
        } catch (JSONException e) {
            MyTargetLog.log("bad section data from " + section.getUrl() + ": " + e);
        }
    }

    private static AdSection parseSection(JSONObject json) throws JSONException {
        String url = json.optString("url", "");
        if (url.isEmpty()) {
            return null;
        }
        AdSection section = new AdSection(url);
        JSONObject stats = json.optJSONObject("stats");
        if (stats != null) {
            JSONArray types = stats.names();
            for (int i = 0; types != null && i < types.length(); i++) {
                String type = types.getString(i);
                JSONArray urls = stats.getJSONArray(type);
                List<String> list = new ArrayList<>();
                for (int j = 0; j < urls.length(); j++) {
                    list.add(urls.getString(j));
                }
                section.getStats().put(type, list);
            }
        }
        JSONObject next = json.optJSONObject("next");
        if (next != null) {
            section.setNext(parseSection(next));
        }
        return section;
    }
}
