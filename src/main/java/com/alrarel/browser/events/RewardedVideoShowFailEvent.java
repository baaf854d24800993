package com.alrarel.browser.events;

// General event that signals play video experience should end
public class RewardedVideoShowFailEvent {
}
