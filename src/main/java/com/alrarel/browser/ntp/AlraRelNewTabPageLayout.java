package com.alrarel.browser.ntp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area above the fold of the new tab page (fake search box and what sits around it). It is
 * told the height of the page's viewport before each measure pass.
 */
public class AlraRelNewTabPageLayout extends LinearLayout {
    private int mParentViewportHeight;

    public AlraRelNewTabPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The height of the new tab page's viewport; a change lays the view out again. */
    public void setParentViewportHeight(int height) {
        if (mParentViewportHeight == height) return;
        mParentViewportHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Never taller than the viewport it sits in.
        if (mParentViewportHeight > 0 && getMeasuredHeight() > mParentViewportHeight) {
            setMeasuredDimension(getMeasuredWidth(), mParentViewportHeight);
        }
    }
}
