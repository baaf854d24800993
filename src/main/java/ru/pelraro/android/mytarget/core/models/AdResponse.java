package ru.pelraro.android.mytarget.core.models;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.mytarget.core.models.sections.ChangeCounter;

/**
 * The banners loaded for a slot, the URL they came from, how long they may be cached, and
 * counters of what was added.
 */
public final class AdResponse {
    private final long cacheTimeout;
    private final List<JSONObject> banners = new ArrayList<>();
    private final HashMap<String, ChangeCounter> counters = new HashMap<>();
    private String url;

    public AdResponse(long cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The counter of that name, created at 0 on first use.
     */
    public ChangeCounter getCounter(String name) {
        ChangeCounter counter = counters.get(name);
        if (counter == null) {
            counter = new ChangeCounter();
            counters.put(name, counter);
        }
        return counter;
    }

    public List<JSONObject> getBanners() {
        return banners;
    }

    public void addBanner(JSONObject banner) {
        banners.add(banner);
    }
}
