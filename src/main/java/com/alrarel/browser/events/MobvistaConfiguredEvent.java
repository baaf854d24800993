package com.alrarel.browser.events;

/**
 * This event signals that the Mobvista SDK has been fully configured.
 */
public class MobvistaConfiguredEvent {

    //This event is intentionally empty.
    public MobvistaConfiguredEvent() { }
}
