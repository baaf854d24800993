package com.squareup.picasso;

/**
 * Lives in Picasso's package because the memory cache of a Picasso instance is package-private.
 */
public class PicassoTools {

    /**
     * Drops every bitmap held in the instance's memory cache.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
