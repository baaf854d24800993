package com.alrarel.browser.events;

/**
 * Subscribers react to the type alone; instances hold no state.
 */
public class SearchEvent {

    //This event is intentionally empty
    public SearchEvent() {}
}
