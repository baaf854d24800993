package com.ralvonix.ewallet.sdk.busevent;

/**
 * Event posted whenever a transaction history page is done loading.
 */
public class TransactionHistoryLoadCompleteEvent {
}
