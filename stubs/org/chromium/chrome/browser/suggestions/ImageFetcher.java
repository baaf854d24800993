// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.ImageFetcher (Chromium is the
// browser host this app is built on and is not in the tree). The host keeps no site icons here, so
// every request is answered, on the UI thread, with "no icon" (icon type 0) and a grey fallback.
package org.chromium.chrome.browser.suggestions;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.chromium.base.ThreadUtils;

public class ImageFetcher {
    /** Gets a site's icon, or the colour to draw in its place. */
    public interface LargeIconCallback {
        void onLargeIconAvailable(Bitmap icon, int fallbackColor, boolean isFallbackColorDefault,
                int iconType);
    }

    public static final int ICON_TYPE_INVALID = 0;

    public void makeLargeIconRequest(String url, int size, LargeIconCallback callback) {
        ThreadUtils.postOnUiThread(
                () -> callback.onLargeIconAvailable(null, Color.GRAY, true, ICON_TYPE_INVALID));
    }
}
