package com.alrarel.browser.events;

/**
 * Signals that the browser has resumed.
 */
public class BrowserResumeEvent {
    //This event is intentionally empty
    public BrowserResumeEvent() {}
}
