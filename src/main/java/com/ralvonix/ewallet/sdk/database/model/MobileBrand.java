package com.ralvonix.ewallet.sdk.database.model;

/**
 * A mobile brand (the operator's top-up brand) and when its top-up products were last updated.
 */
public class MobileBrand {

    private final String name;
    private final long productsLastUpdated;

    public MobileBrand(String name, long productsLastUpdated) {
        this.name = name;
        this.productsLastUpdated = productsLastUpdated;
    }

    public String getName() {
        return name;
    }

    public long getProductsLastUpdated() {
        return productsLastUpdated;
    }
}
