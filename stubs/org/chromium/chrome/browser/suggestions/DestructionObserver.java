// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.DestructionObserver (Chromium is
// the browser host this app is built on and is not in the tree): told when the new tab page goes.
package org.chromium.chrome.browser.suggestions;

public interface DestructionObserver {
    void onDestroy();
}
