package com.alrarel.browser.ads;

/**
 * States an ad can be in. This enum enforces no order between them.
 */
public enum AdStatus {
    AVAILABLE,
    LOADING,
    SHOWING,
    UNAVAILABLE
}
