package com.ralvonix.ewallet.sdk.country;

import android.graphics.drawable.Drawable;

/**
 * A country of the picker: ISO 3166 code, name, dial code and flag.
 */
public class Country {

    private final String code;
    private final String name;
    private final String dialCode;
    private final Drawable flag;

    public Country(String code, String name, String dialCode, Drawable flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public Drawable getFlag() {
        return flag;
    }
}
