// Stand-in for Chromium's org.chromium.chrome.browser.toolbar.ToolbarLayout (Chromium is the browser
// host this app is built on and is not in the tree): the toolbar view, dark in night mode. Its menu
// button opens the activity's app menu; the app's referral button shows while referrals are on.
package org.chromium.chrome.browser.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alrarel.browser.events.NightModeToggleEvent;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.HostCalls;

public class ToolbarLayout extends FrameLayout implements Toolbar {
    private boolean mNightMode;

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.menu_button).setOnClickListener(v -> {
            if (getContext() instanceof Activity) ((Activity) getContext()).openOptionsMenu();
        });
        // The app's referral button shows while the app's referral offer is on.
        View referral = findViewById(R.id.alrarel_toolbar_referral_callout);
        if (referral != null && HostCalls.areReferralsEnabled()) referral.setVisibility(VISIBLE);
    }

    public void setMenuButtonVisibility(int visibility) {
        findViewById(R.id.menu_button).setVisibility(visibility);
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
