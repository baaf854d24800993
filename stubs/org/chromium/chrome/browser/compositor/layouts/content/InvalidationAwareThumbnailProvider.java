// Stand-in for Chromium's InvalidationAwareThumbnailProvider (Chromium is the browser host this app
// is built on and is not in the tree): a page that draws its own tab thumbnail.
package org.chromium.chrome.browser.compositor.layouts.content;

import android.graphics.Canvas;

public interface InvalidationAwareThumbnailProvider {
    boolean shouldCaptureThumbnail();
    void captureThumbnail(Canvas canvas);
}
