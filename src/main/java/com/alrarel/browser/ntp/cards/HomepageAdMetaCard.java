/*
 * Abstract type whose subclasses each supply a HomepageAdCard on request.
 */
package com.alrarel.browser.ntp.cards;

public abstract class HomepageAdMetaCard {

    public abstract HomepageAdCard getHomepageAdCard();

}
