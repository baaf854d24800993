/*
 * Callback contract taking a ready source string or a requesting widget.
 */
package com.cyratra.android.listener;

import com.cyratra.android.TaboolaWidget;

public interface PlacementRequestListener {
    void onSourceReady(String source);

    void onRequest(TaboolaWidget widget);
}
