package ru.pelraro.android.mytarget.core.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A part of an ad response loaded from its own URL. It may have child sections (loaded after
 * it), a fallback section tried when it adds nothing, and tracking URLs by event type.
 */
public final class AdSection {
    private final String url;
    private final List<AdSection> children = new ArrayList<>();
    private final Map<String, List<String>> stats = new HashMap<>();
    private AdSection next;

    public AdSection(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public List<AdSection> getChildren() {
        return children;
    }

    public AdSection getNext() {
        return next;
    }

    public void setNext(AdSection next) {
        this.next = next;
    }

    public Map<String, List<String>> getStats() {
        return stats;
    }
}
