package com.alrarel.browser.events;

/* Event posted when a banner ad is clicked */
public class BannerAdClickEvent {
}
