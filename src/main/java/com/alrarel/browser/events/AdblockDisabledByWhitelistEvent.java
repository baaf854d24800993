/*
 * Holds one domain string, fixed at construction; null is accepted unchecked.
 */
package com.alrarel.browser.events;

public class AdblockDisabledByWhitelistEvent {
    public final String domain;

    public AdblockDisabledByWhitelistEvent(final String domain) {
        this.domain = domain;
    }
}
