/*
 * Carries the bitmap of a product ad card image once it has loaded.
 */
package com.alrarel.browser.events;

import android.graphics.Bitmap;

public class ProductAdCardImageLoadedEvent {

    private Bitmap bm;

    public ProductAdCardImageLoadedEvent(Bitmap bm) {
        this.bm = bm;
    }

    public Bitmap getBitmap() {
        return this.bm;
    }
}
