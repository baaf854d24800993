/*
 * Unchecked exception with no fields or message; only its type signals the failure.
 */
package com.alrarel.browser.exceptions;

public class PreRegistrationRequestException extends RuntimeException {

}
