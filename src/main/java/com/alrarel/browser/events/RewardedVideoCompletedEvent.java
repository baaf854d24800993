package com.alrarel.browser.events;

// This is called when a video has been fully watched
public class RewardedVideoCompletedEvent {
}
