package com.alrarel.browser.ads;

import com.alrarel.browser.counter.CounterValue;

import java.util.Locale;

public enum AdLocation implements CounterValue {
    APP_WALL,
    HOMEPAGE_CPI,
    PAGE_LOAD_INTERSTIAL_AD;

    /**
     * Lowercases with Locale.US so the counter value does not depend on the device locale, e.g.
     * HOMEPAGE_CPI gives "homepage_cpi".
     */
    @Override
    public String value() {
        return toString().toLowerCase(Locale.US);
    }
}
