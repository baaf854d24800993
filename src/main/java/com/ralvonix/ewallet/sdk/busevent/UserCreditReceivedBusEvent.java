/*
 * Carries no data; an instance only marks that the event happened.
 */
package com.ralvonix.ewallet.sdk.busevent;

public class UserCreditReceivedBusEvent {
}
