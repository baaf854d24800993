/*
 * Carries no data; posting one signals that a reward video has ended.
 */
package com.alrarel.browser.events;

public class RewardVideoEndEvent {

    //Intentionally empty
    public RewardVideoEndEvent() {}
}
