package com.alrarel.browser.events;

/**
 * Carries no data; subscribers react to the event type alone.
 */
public class PostRegistrationInitializationEvent {
    //This event is intentionally left empty.
    public PostRegistrationInitializationEvent(){}
}
