// Stand-in for Chromium's org.chromium.chrome.browser.offlinepages.OfflinePageOrigin (Chromium is the
// browser host this app is built on and is not in the tree): who asked for an offline page; here
// always the browser itself.
package org.chromium.chrome.browser.offlinepages;

public class OfflinePageOrigin {
}
