/*
 * Swipe-to-refresh container that, on each intercepted touch, checks a stored preference flag on a
 * background thread. The first time the flag is unset, it sets it and reports a first user action.
 * The touch itself is then passed to the base class unchanged.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.SharedPrefs;

public class AlraRelSwipeRefreshLayout extends SwipeRefreshLayout {
    public AlraRelSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onLaunchPageTouchEvent();
        return super.onInterceptTouchEvent(ev);
    }

    private void onLaunchPageTouchEvent() {
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // Once the flag is set, later touches skip the report.
                if (!SharedPrefs.getBoolean("user_taken_any_action_tracking")) {
                    SharedPrefs.putBoolean("user_taken_any_action_tracking", true);
                    ThirdPartyAttributionHelper.trackFirstUserAction();
                }
            }
        });
    }
}
