/*
 * Draws a spinning loading indicator: three coloured arcs, each trailed by three dots, rotate
 * around the view centre. An animator is started on attach and cancelled on detach. Each update
 * advances rotationDegrees and invalidates the view. onDraw then clears an off-screen bitmap sized
 * to the measured view, renders the rings into it and copies it to the canvas. onSizeChanged sets
 * the stroke thickness and diameter that the drawing code reads, and setting GONE releases the
 * bitmap until a later draw recreates it.
 */
package com.alrarel.browser.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/* AlraRelBrowserLoader
 * Animated loading indicator
 */

public class AlraRelBrowserLoader extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Only ever increases, in onAnimationUpdate; drawArc and the sine and cosine calls treat
     * values past 360 as repeated turns.
     */
    float rotationDegrees = 0;                       // Current rotation of the rings in degrees

    private static final int CIRCLE_DEGREES = 360;
    private static final int DOT_SECTION_DEGREES = 50;
    private static final int ARC_DEGREES = 70;
    private static final int NUM_DOTS = 3;
    /**
     * Integer division gives 41 ms, the animator's repeat interval, so rotation advances about 24
     * times a second.
     */
    private static final long FPS_24 = 1000 / 24;
    private static final int[] RING_COLORS = new int[]{
            Color.argb(255, 239, 68, 56),           // Red
            Color.argb(255, 207, 145, 188),         // Pink
            Color.argb(255, 108, 205, 231)          // Blue
    };                        // ARGB Colors to cycle between

    private Bitmap bitmapBuffer;
    private ValueAnimator animator;

    private Paint basicPaint;                       // Used to draw the bitmaps to the canvas
    private Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // Used to draw the foreground to bitmap

    private float circleThickness = 32;               // Thickness of the circle in pixels
    /**
     * Stays 1 until onSizeChanged sets it; half of it is the radius on which the trailing dots are
     * placed.
     */
    private float circleDiameter = 1;

    public AlraRelBrowserLoader(Context context) {
        super(context);
        init(context);
    }

    public AlraRelBrowserLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlraRelBrowserLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        basicPaint = new Paint();
        setBackgroundColor(Color.TRANSPARENT);

        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        foregroundPaint.setStrokeWidth(circleThickness);
        foregroundPaint.setStyle(Paint.Style.STROKE);

        // Before the first measure pass the measured size is zero, so this leaves bitmapBuffer
        // null; the first onDraw after layout creates it.
        updateBitmap();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The 0-to-1 values are never read; the animator only acts as a repeating timer driving
        // onAnimationUpdate.
        animator = ValueAnimator.ofInt(0, 1);
        animator.addUpdateListener(this);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(FPS_24);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs on every draw, so a resized view or a buffer released by setVisibility(GONE) gets a
        // fresh bitmap before rendering.
        updateBitmap();

        // Clearing first keeps the previous frame's arcs from lingering as trails after the
        // rotation moves on.
        erase(bitmapBuffer);
        renderToBuffer();
        drawToCanvas(canvas, bitmapBuffer);
    }

    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }

    private void renderToBuffer() {
        Canvas canvas = new Canvas(bitmapBuffer);

        float centerX = ((float) getWidth()) / 2f;
        float centerY = ((float) getHeight()) / 2f;
        float radius = circleDiameter / 2f;

        for (int i = 0; i < RING_COLORS.length; i++) {
            foregroundPaint.setColor(RING_COLORS[i]);

            // Each arc starts 1/colours of the circle after the previous one, rotated by rotationDegrees
            float startOffset = (CIRCLE_DEGREES / RING_COLORS.length) * i + rotationDegrees;

            // Start drawing the ring arc
            canvas.drawArc(getBounds(), startOffset, ARC_DEGREES, false, foregroundPaint);

            // Calculate where we want to place the trailing dots
            for (int j = 1; j <= NUM_DOTS; j++) {
                // DOT_SECTION_DEGREES / (NUM_DOTS + 1) is integer 50 / 4 = 12. The dots therefore
                // fall 12, 24 and 36 degrees past the arc's end. For example, ring 1 at rotation 0
                // has its arc at 120 to 190 and dots at 202, 214 and 226.
                float dotOffsetDegrees = startOffset + ARC_DEGREES + ((DOT_SECTION_DEGREES / (NUM_DOTS + 1)) * j);
                // Places the point on a circle of radius circleDiameter/2 around the view centre;
                // the round cap and stroke width make it a dot as thick as the ring.
                float dotLeft = (float) ((radius * Math.cos(Math.toRadians(dotOffsetDegrees))) + centerX);
                float dotTop = (float) ((radius * Math.sin(Math.toRadians(dotOffsetDegrees))) + centerY);
                canvas.drawPoint(dotLeft, dotTop, foregroundPaint);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == GONE) {
            // Kill the buffer
            if (bitmapBuffer != null) bitmapBuffer.recycle();
            bitmapBuffer = null;
        }
    }

    /**
     * Inset by half the stroke width, because the stroke is centred on this oval; this keeps the
     * thick arc inside the padded area.
     */
    private RectF getBounds() {
        return new RectF(
                getPaddingLeft() + (circleThickness / 2),              // Left
                getPaddingTop() + (circleThickness / 2),               // Top
                getWidth() - (circleThickness / 2) - getPaddingRight(),    // Right
                getHeight() - (circleThickness / 2) - getPaddingBottom()   // Bottom
        );
    }

    public void erase(Bitmap bitmapBuffer) {
        if (bitmapBuffer != null)
            bitmapBuffer.eraseColor(Color.alpha(0));
    }

    private void updateBitmap() {
        // If our buffer is missing or our off screen buffer doesn't match our required view dimensions, GC and replace
        if (bitmapBuffer == null || haveBoundsChanged()) {
            if (bitmapBuffer != null) bitmapBuffer.recycle();

            // createBitmap rejects a zero dimension, so the buffer stays null until the view has a
            // measured size.
            if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0)
                bitmapBuffer = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            else bitmapBuffer = null;
        }
    }

    /**
     * updateBitmap only calls this once its null check has passed, so bitmapBuffer is non-null
     * here.
     */
    private boolean haveBoundsChanged() {
        return (getMeasuredWidth() != bitmapBuffer.getWidth() || getMeasuredHeight() != bitmapBuffer.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float paddingWidth = (getPaddingLeft() + getPaddingRight());
        float paddingHeight = (getPaddingTop() + getPaddingBottom());

        // Circle thickness as 5% of the dimensions
        circleThickness = (float) (0.05 * (Math.abs(Math.min(w, h))));
        foregroundPaint.setStrokeWidth(circleThickness);

        // Example: a 200×300 view with 8 px padding on each side gets a thickness of 10. Its
        // diameter is min(184, 284) = 184, minus 10 leaves 174, so the dots sit on a radius of 87.
        circleDiameter = Math.min(w - paddingWidth, h - paddingHeight);
        // Adjust for the circle thickness without taking away from the diameter
        circleDiameter -= circleThickness;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The step depends on the angle. At 0° or 180° it is 1 degree, and at 90° or 270° it is 1
        // + 5 = 6, so the rings speed up and slow down twice per turn.
        rotationDegrees += 1 + (5 * (Math.abs(Math.sin(Math.toRadians(rotationDegrees)))));
        invalidate();
    }
}
