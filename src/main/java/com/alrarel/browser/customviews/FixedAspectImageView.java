/*
 * Sizes an image view to the width it is offered, with a height equal to that width times the
 * heightRatio attribute.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alrarel.browser.R;

public class FixedAspectImageView extends ImageView {

    /**
     * Zero by default and when the attribute is absent, which gives a height of zero.
     */
    private float heightRatio = 0;

    public FixedAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FixedAspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectImageView);
        heightRatio = typedArray.getFloat(R.styleable.FixedAspectImageView_heightRatio, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Ignores the height spec and the width mode; a width of 300 with ratio 0.75 gives a
        // height of 225, truncated toward zero.
        setMeasuredDimension(width, (int)(width * heightRatio));
    }

}
