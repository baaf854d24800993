/*
 * Receives widget updates by index and named boolean flag changes, returning a boolean.
 */
package com.cyratra.android.listener;

import com.cyratra.android.TaboolaWidget;

public interface ResponseListener {
    void onPlacementUpdated(TaboolaWidget placement, int index);

    boolean onFlagChanged(String flagName, boolean flagValue);
}
