/*
 * Empty class that carries no data; only its type holds meaning.
 */
package com.alrarel.browser.contentfeed.event;

public class ContentRepositoryResetEvent {}
