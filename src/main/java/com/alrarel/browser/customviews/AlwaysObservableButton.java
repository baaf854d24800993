/*
 * Makes a button still report taps while it is disabled. On a touch-down against a disabled button
 * it calls the click listener directly, then lets the normal touch handling run.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Enables triggering of an observable event (e.g. context dialog)
 * on a disabled button.
 */
public class AlwaysObservableButton extends Button {

    public AlwaysObservableButton(Context context) {
        super(context);
    }

    public AlwaysObservableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysObservableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled Button fires no click itself, so the click is triggered here. Only
        // ACTION_DOWN is checked, so each gesture triggers it once rather than again on move or up
        // events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !this.isEnabled()) {
            this.callOnClick();
        }
        return super.onTouchEvent(ev);
    }
}
