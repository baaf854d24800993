// Stand-in for Chromium's org.chromium.chrome.browser.UrlConstants (Chromium is the browser host
// this app is built on and is not in the tree): the host's own URLs.
package org.chromium.chrome.browser;

public class UrlConstants {
    public static final String NTP_URL = "chrome-native://newtab/";
    public static final String BOOKMARKS_URL = "chrome-native://bookmarks/";
    public static final String DOWNLOADS_URL = "chrome-native://downloads/";
    public static final String HISTORY_URL = "chrome://history/";
}
