// Stand-in for Chromium's org.chromium.chrome.browser.fullscreen.ChromeFullscreenManager (Chromium is
// the browser host this app is built on and is not in the tree): listeners of the browser controls'
// position. Pages are not rendered or scrolled here, so the controls never move.
package org.chromium.chrome.browser.fullscreen;

import org.chromium.base.ObserverList;

public class ChromeFullscreenManager {
    /** Told when the browser controls or the content move. */
    public interface FullscreenListener {
        void onContentOffsetChanged(float offset);
        void onControlsOffsetChanged(float topOffset, float bottomOffset, boolean needsAnimate);
        void onToggleOverlayVideoMode(boolean enabled);
        void onBottomControlsHeightChanged(int bottomControlsHeight);
    }

    private final ObserverList<FullscreenListener> mListeners = new ObserverList<>();

    public void addListener(FullscreenListener listener) {
        mListeners.addObserver(listener);
    }

    public void removeListener(FullscreenListener listener) {
        mListeners.removeObserver(listener);
    }
}
