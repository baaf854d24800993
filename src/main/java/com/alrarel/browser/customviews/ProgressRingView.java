package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: a faint full ring behind, the progress arc on top.
 * Progress is a fraction, 0 (empty) to 1 (full).
 */
public class ProgressRingView extends View {

    private static final String TAG = ProgressRingView.class.getSimpleName();

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public ProgressRingView(Context context) {
        this(context, null);
    }

    public ProgressRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[] {progressPaint, backgroundPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.GRAY);
        backgroundPaint.setColor(Color.LTGRAY);
    }

    /**
     * @param progress the filled fraction; values outside 0..1 are clamped
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * The background ring takes the color with the given alpha (0-255), e.g. 76 for a light
     * version of the progress color.
     */
    public void setBackgroundProgressColor(int color, int alpha) {
        backgroundPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    /**
     * A disabled ring is drawn faded.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, backgroundPaint);
        if (progress > 0) {
            canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
        }
    }
}
