/*
 * Holds one country's name, ISO code, number code and flag drawable, set once in the constructor
 * and read back only through getters.
 */
package com.alrarel.browser.models;

import android.graphics.drawable.Drawable;

public class Country {
    private String name;
    private String isoCode;
    private String numberCode;
    /**
     * Holds the loaded drawable itself rather than a resource id, so each Country keeps a
     * reference to the image.
     */
    private Drawable flagResource;

    public Country(String name, String isoCode, String numberCode, Drawable flagResource) {
        this.name = name;
        this.isoCode = isoCode;
        this.numberCode = numberCode;
        this.flagResource = flagResource;
    }

    public String getName() {
        return name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public Drawable getFlagResource() {
        return flagResource;
    }
}
