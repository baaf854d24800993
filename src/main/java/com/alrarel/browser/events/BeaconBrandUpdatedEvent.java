package com.alrarel.browser.events;

/* Issuing this event will let any class know that new BeaconBrand data is available and needs to be processed. */
public class BeaconBrandUpdatedEvent {}
