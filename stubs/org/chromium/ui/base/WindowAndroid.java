// Stand-in for Chromium's org.chromium.ui.base.WindowAndroid (Chromium is the browser host this app
// is built on and is not in the tree): the tab's window, which tells listeners when a context menu
// closes.
package org.chromium.ui.base;

import org.chromium.base.ObserverList;

public class WindowAndroid {
    /** Told when the window's context menu closes. */
    public interface OnCloseContextMenuListener {
        void onContextMenuClosed();
    }

    private final ObserverList<OnCloseContextMenuListener> mContextMenuCloseListeners =
            new ObserverList<>();

    public void addContextMenuCloseListener(OnCloseContextMenuListener listener) {
        mContextMenuCloseListeners.addObserver(listener);
    }

    public void removeContextMenuCloseListener(OnCloseContextMenuListener listener) {
        mContextMenuCloseListeners.removeObserver(listener);
    }

    /** Called by the host activity when its context menu closes. */
    public void onContextMenuClosed() {
        for (OnCloseContextMenuListener listener : mContextMenuCloseListeners) {
            listener.onContextMenuClosed();
        }
    }
}
