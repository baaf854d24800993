/*
 * Holds a number and a success flag, both set once in the constructor and only read through
 * getters by whoever receives the event.
 */
package com.ralvonix.ewallet.sdk.busevent;

public class UpdatedProductsBusEvent {
    private String number;
    private boolean successful;

    public UpdatedProductsBusEvent(String number, boolean successful) {
        this.number = number;
        this.successful = successful;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
