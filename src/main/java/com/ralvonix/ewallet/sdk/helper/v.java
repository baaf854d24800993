package com.ralvonix.ewallet.sdk.helper;

/**
 * {@link CreditHistoryHelper} under the short name the daily job service uses.
 */
public class v extends CreditHistoryHelper {
}
