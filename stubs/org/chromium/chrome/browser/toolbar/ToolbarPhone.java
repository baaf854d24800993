// Stand-in for Chromium's org.chromium.chrome.browser.toolbar.ToolbarPhone (Chromium is the browser
// host this app is built on and is not in the tree): the phone toolbar.
package org.chromium.chrome.browser.toolbar;

import android.content.Context;
import android.util.AttributeSet;

public class ToolbarPhone extends ToolbarLayout {
    public ToolbarPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Repaints the background in the current colour. */
    public void updateToolbarBackgroundIfNeeded() {
        setBackgroundColor(getPrimaryColor());
    }
}
