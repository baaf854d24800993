// Stand-in for Chromium's org.chromium.chrome.browser.toolbar.Toolbar (Chromium is the browser host
// this app is built on and is not in the tree).
package org.chromium.chrome.browser.toolbar;

public interface Toolbar {
    int getHeight();
}
