/*
 * Pairs a banner type with the handler classes a waterfall load tries for it, in list order; it
 * keeps the given list reference rather than a copy.
 */
package com.alrarel.browser.ads.banner;

import java.util.List;

public class BannerTypeContainer {

    private BannerTypeDetails.BannerType type;
    private List<Class<? extends BaseBannerHandler>> handlers;

    public BannerTypeContainer(BannerTypeDetails.BannerType type, List<Class<? extends BaseBannerHandler>> handlers) {
        this.type = type;
        this.handlers = handlers;
    }

    public BannerTypeDetails.BannerType getType() {
        return type;
    }

    public List<Class<? extends BaseBannerHandler>> getHandlers() {
        return handlers;
    }
}
