// Stand-in for Chromium's org.chromium.chrome.browser.widget.displaystyle.UiConfig (Chromium is the
// browser host this app is built on and is not in the tree): the display style of a view, narrow or
// regular by its screen width.
package org.chromium.chrome.browser.widget.displaystyle;

import android.view.View;

public class UiConfig {
    public static final int NARROW = 0;
    public static final int REGULAR = 1;
    private static final int NARROW_MAX_WIDTH_DP = 360;

    private final View mView;
    private int mDisplayStyle;

    public UiConfig(View view) {
        mView = view;
        updateDisplayStyle();
    }

    public void updateDisplayStyle() {
        int widthDp = mView.getResources().getConfiguration().screenWidthDp;
        mDisplayStyle = widthDp <= NARROW_MAX_WIDTH_DP ? NARROW : REGULAR;
    }

    public int getCurrentDisplayStyle() {
        return mDisplayStyle;
    }
}
