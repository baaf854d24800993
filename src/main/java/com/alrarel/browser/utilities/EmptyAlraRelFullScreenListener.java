package com.alrarel.browser.utilities;

import org.chromium.chrome.browser.fullscreen.ChromeFullscreenManager;

/**
 * Adapter with empty bodies for every callback, so subclasses override only the events they need.
 * It stays abstract so it is never registered as a bare no-op.
 */
public abstract class EmptyAlraRelFullScreenListener implements ChromeFullscreenManager.FullscreenListener {

    @Override
    public void onContentOffsetChanged(float offset) {
        // no-op
    }

    @Override
    public void onControlsOffsetChanged(float topOffset, float bottomOffset, boolean needsAnimate) {
        // no-op
    }

    @Override
    public void onToggleOverlayVideoMode(boolean enabled) {
        // no-op -- is it possible we could leverage this to know when videos are playing?
    }

    @Override
    public void onBottomControlsHeightChanged(int bottomControlsHeight) {
        // no-op
    }

    public void onFullScreenEntered() {}
    public void onFullScreenExited() {}
}
