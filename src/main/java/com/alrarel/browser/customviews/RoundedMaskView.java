/*
 * Paints a solid color over everything outside a centered circle, so that laid over an image it
 * covers the corners and leaves a round window. The color comes from the styleable backgroundColor
 * attribute or from setMaskBackgroundColor, and each source rebuilds the paint used in onDraw.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.alrarel.browser.R;

/**
 * A rounded view to mask the sides of a round image view.
 */
public class RoundedMaskView extends View {
    private Path mPath = new Path();
    private Paint backgroundPaint;
    private int backgroundColor;

    public RoundedMaskView(Context context) {
        this(context, null);
    }

    public RoundedMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedMaskView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        //load custom attributes if supplied
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedMaskView, 0, 0);
        try {
            // A missing attribute gives 0, a fully transparent mask. The finally block recycles
            // the array even if reading fails.
            backgroundColor = array.getColor(R.styleable.RoundedMaskView_backgroundColor, 0);
        } finally {
            array.recycle();
        }

        //paint object for drawing the mask
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(10);
        backgroundPaint.setAntiAlias(true);
        // The view is drawn through an off-screen software layer that uses backgroundPaint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, backgroundPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();
        //paint everything outside the centered circle
        mPath.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getMeasuredWidth() / 2, Path.Direction.CW);
        // Inverse even-odd filling paints the area outside the circle, not inside it.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(mPath, backgroundPaint);
    }

    public void setMaskBackgroundColor(int color) {
        backgroundColor = color;

        // A new paint carrying the color replaces the old one and resets the layer. The color
        // shows on the next draw.
        initPaints();
    }
}
