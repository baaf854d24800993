/*
 * Empty class with no fields or methods; only its type holds meaning.
 */
package com.alrarel.browser.contentfeed.event;

public class FeedRequestFailEvent {
}
