// Stand-in for Chromium's org.chromium.chrome.browser.toolbar.ToolbarLayout (Chromium is the browser
// host this app is built on and is not in the tree): the toolbar view, dark in night mode.
package org.chromium.chrome.browser.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alrarel.browser.events.NightModeToggleEvent;

public class ToolbarLayout extends FrameLayout implements Toolbar {
    private boolean mNightMode;

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The toolbar's colour: dark grey in night mode, else white. */
    public int getPrimaryColor() {
        return mNightMode ? Color.DKGRAY : Color.WHITE;
    }

    public void onNightModeToggled(NightModeToggleEvent event) {
        mNightMode = event.isNightModeOn();
        setBackgroundColor(getPrimaryColor());
    }
}
