// Stand-in for Chromium's org.chromium.chrome.browser.compositor.bottombar.OverlayPanel (Chromium is
// the browser host this app is built on and is not in the tree): the app uses only the reasons for
// a panel's state change.
package org.chromium.chrome.browser.compositor.bottombar;

public class OverlayPanel {
    /** Why a panel changed state. */
    public enum StateChangeReason { UNKNOWN }
}
