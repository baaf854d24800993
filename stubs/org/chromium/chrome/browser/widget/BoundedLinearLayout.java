// Stand-in for Chromium's org.chromium.chrome.browser.widget.BoundedLinearLayout (Chromium is the
// browser host this app is built on and is not in the tree): a LinearLayout, here with no bounds
// set.
package org.chromium.chrome.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BoundedLinearLayout extends LinearLayout {
    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
