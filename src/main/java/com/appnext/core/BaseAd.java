package com.appnext.core;

/**
 * Base of the ads a server list returns, the type ad filters are given.
 */
public abstract class BaseAd {
}
