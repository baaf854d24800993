// Stand-in for Chromium's org.chromium.chrome.browser.ntp.TitleUtil (Chromium is the browser host this
// app is built on and is not in the tree).
package org.chromium.chrome.browser.ntp;

import android.net.Uri;
import android.text.TextUtils;

public class TitleUtil {
    private TitleUtil() {}

    /** The title, or when it is empty the URL's host (or the URL itself if it has none). */
    public static String getTitleForDisplay(String title, String url) {
        if (!TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) return title;
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }
}
