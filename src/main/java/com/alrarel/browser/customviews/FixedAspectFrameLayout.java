package com.alrarel.browser.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectFrameLayout extends FrameLayout {
    public FixedAspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /**
         * set this layout's measured dimensions to both be
         *  set to the same value of whichever is greater i.e.,
         *      measured width or measured height, giving a
         *      square aspect ratio (1:1)
         */

        int measuredHeight = this.getMeasuredHeight();
        int measuredWidth = this.getMeasuredWidth();

        // Children keep their first measurement, and the square may be larger than the parent
        // allowed. For example, 300×200 becomes 300×300.
        if (measuredWidth > measuredHeight) {
            this.setMeasuredDimension(measuredWidth, measuredWidth);
        } else {
            this.setMeasuredDimension(measuredHeight, measuredHeight);
        }
    }
}
