/*
 * Declares an empty class with no fields, so only its type distinguishes instances.
 */
package com.alrarel.browser.events;

public class DefaultBrowserSetEvent {
}
