/*
 * Holds one ad slot's state: numeric id, name, enabled flag, a cached ad, a cache timeout read by
 * the load commands, and an expired flag that only ever goes from false to true.
 */
package ru.pelraro.android.mytarget.core;

import ru.pelraro.android.mytarget.ads.AdData;

public final class AdSlot {
    private AdData cacheEntry;
    private boolean enabled;
    private boolean expired;
    private long cacheTimeout;
    private String name;
    private int slotId = 0;

    public AdSlot(int slotId, String slotName) {
        // No setter exists, so every slot's timeout stays 86400000; being positive, it always lets
        // LoadAppwallAdCommand check the file cache.
        this.cacheTimeout = 86400000L;
        this.enabled = true;
        this.slotId = slotId;
        this.name = slotName;
    }

    public final int getSlotId() {
        return this.slotId;
    }

    public final void setCacheEntry(AdData data) {
        this.cacheEntry = data;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final AdData getCacheEntry() {
        return this.cacheEntry;
    }

    public final long getCacheTimeout() {
        return this.cacheTimeout;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isExpired() {
        return this.expired;
    }

    public final void markExpired() {
        this.expired = true;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
