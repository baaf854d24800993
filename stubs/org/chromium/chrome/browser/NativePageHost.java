// Stand-in for Chromium's org.chromium.chrome.browser.NativePageHost (Chromium is the browser host
// this app is built on and is not in the tree): what a native page is shown in.
package org.chromium.chrome.browser;

import org.chromium.chrome.browser.tab.Tab;

public interface NativePageHost {
    Tab getActiveTab();
}
