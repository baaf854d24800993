package com.alrarel.browser.events;

/* Event published regarding the status of branded card ads */
public class BrandedCardReadyEvent {}
