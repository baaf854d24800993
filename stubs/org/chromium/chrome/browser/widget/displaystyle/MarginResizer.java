// Stand-in for Chromium's org.chromium.chrome.browser.widget.displaystyle.MarginResizer (Chromium is
// the browser host this app is built on and is not in the tree): sets a view's side margins by the
// display style, narrow screens getting the default margin and others the wide one.
package org.chromium.chrome.browser.widget.displaystyle;

import android.view.View;
import android.view.ViewGroup;

public class MarginResizer {
    private final View mView;
    private final UiConfig mUiConfig;

    public MarginResizer(View view, UiConfig uiConfig) {
        mView = view;
        mUiConfig = uiConfig;
    }

    public void setMargins(int defaultMarginPixels, int wideMarginPixels) {
        if (!(mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        int margin = mUiConfig != null && mUiConfig.getCurrentDisplayStyle() == UiConfig.REGULAR
                ? wideMarginPixels : defaultMarginPixels;
        params.leftMargin = margin;
        params.rightMargin = margin;
        mView.setLayoutParams(params);
    }
}
