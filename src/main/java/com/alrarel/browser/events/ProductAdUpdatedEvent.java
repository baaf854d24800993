/*
 * Carries no data; posting one signals that the product ad was updated.
 */
package com.alrarel.browser.events;

public class ProductAdUpdatedEvent {

    //Intentionally empty
    public ProductAdUpdatedEvent() {
    }
}
