package com.alrarel.browser.customviews.segmentedprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar of ten segments (a tenth of a product's price each) of which the first few are filled.
 */
public class SegmentedProgressBar extends View {
    private static final int SEGMENT_COUNT = 10;

    private final Paint completedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int completedSegments;

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        completedPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        pendingPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
    }

    public void setCompletedSegments(int completedSegments) {
        this.completedSegments = Math.max(0, Math.min(SEGMENT_COUNT, completedSegments));
        invalidate();
    }

    public int getCompletedSegments() {
        return completedSegments;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getHeight() / 2f;
        float width = (getWidth() - gap * (SEGMENT_COUNT - 1)) / SEGMENT_COUNT;
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), i < completedSegments ? completedPaint : pendingPaint);
        }
    }
}
