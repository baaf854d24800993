package com.alrarel.browser.exceptions;

/**
 * Exception for a country that is unsupported by the application.
 */

public class UnsupportedCountry extends Exception{

    private String country;

    /**
     * Checked and has no message; the rejected country is available only through getCountry().
     */
    public UnsupportedCountry(String country) {
        super();
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
