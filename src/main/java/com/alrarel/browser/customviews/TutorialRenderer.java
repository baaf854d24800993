/*
 * Dims the whole view with a translucent colour and cuts a transparent circle around a target
 * view, so the target shows through the overlay. An off-screen bitmap sized to the view is
 * refilled with the background colour on every draw, the circle is cleared from it, and the bitmap
 * is copied to the canvas before children are drawn. A global layout listener re-reads the
 * anchor's position and rebuilds the bitmap when the measured size changes, so the circle follows
 * layout changes while the view is attached.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class TutorialRenderer extends View {

    /**
     * Enlarges every radius given to setShowcaseRadius by half.
     */
    private static final float CONCENTRIC_SCALE_FACTOR = 1.5f;
    private Point targetLocation;
    private Bitmap bitmapBuffer;
    private float targetRadius;
    /**
     * A target equal to (0, 0) is treated as unset, and no circle is cut.
     */
    private Point origin = new Point(0, 0);
    private final Paint basicPaint = new Paint();
    protected final Paint eraserPaint = new Paint();
    private View anchorView;
    private final UpdateOnGlobalLayout layoutListener = new UpdateOnGlobalLayout();

    protected int backgroundColour;

    public TutorialRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);

        eraserPaint.setColor(0);
        eraserPaint.setAlpha(0);
        // With a fully transparent source, MULTIPLY yields transparent pixels, so a circle drawn
        // with this paint clears that area of the buffer instead of painting on it.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        eraserPaint.setAntiAlias(true);

        backgroundColour = 0xbf1e1e1e;

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // At construction the view has not been measured, so this leaves the buffer null; the
        // layout listener creates it later.
        updateBitmap();
    }

    /**
     * Recycles the old bitmap and creates a new ARGB one only when there is none or the measured
     * size differs; a zero width or height leaves the buffer null, which makes dispatchDraw skip
     * the overlay.
     */
    private void updateBitmap() {
        if (bitmapBuffer == null || haveBoundsChanged()) {
            if (bitmapBuffer != null) {
                bitmapBuffer.recycle();
            }
            if (this.getMeasuredHeight() > 0 && this.getMeasuredWidth() > 0) {
                bitmapBuffer = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmapBuffer = null;
            }
        }
    }

    private boolean haveBoundsChanged() {
        return getMeasuredWidth() != bitmapBuffer.getWidth() ||
                getMeasuredHeight() != bitmapBuffer.getHeight();
    }

    public void setTarget(View anchor) {
        if (anchor != null) {
            anchorView = anchor;
            int[] coordinates = new int[2];
            anchor.getLocationOnScreen(coordinates);
            int width = anchor.getMeasuredWidth();
            int height = anchor.getMeasuredHeight();
            // The centre comes from the anchor's screen coordinates; an anchor at (100, 200)
            // measuring 40 by 60 gives the point (120, 230) and, since (60 + 40) / 2 is 50, a
            // final radius of 75.
            setTargetPoint(new Point(coordinates[0] + width / 2, coordinates[1] + height / 2));
            setShowcaseRadius((height + width) / 2);
        }
    }

    public void setTargetPoint(Point point) {
        targetLocation = point;
    }

    public void setShowcaseRadius(float radius) {
        targetRadius = radius * CONCENTRIC_SCALE_FACTOR;
    }

    public float getShowcaseRadius() {
        return targetRadius;
    }

    public Point getTargetLocation() {
        return targetLocation;
    }

    public void drawShowcase(Bitmap buffer, Point point, float scaledRadius) {
        Canvas bufferCanvas = new Canvas(buffer);
        // Alpha is set to zero before each circle so the paint keeps clearing rather than tinting,
        // even if the protected paint's alpha was changed.
        eraserPaint.setAlpha(0);
        bufferCanvas.drawCircle(point.x, point.y, scaledRadius, eraserPaint);
    }

    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColour);
    }

    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (bitmapBuffer == null) {
            super.dispatchDraw(canvas);
        } else {
            // Refilling the buffer every frame also wipes the previous circle, so a moved target
            // leaves no old hole behind.
            erase(bitmapBuffer);
            if (targetLocation != null && !targetLocation.equals(origin)) {
                drawShowcase(bitmapBuffer, targetLocation, targetRadius);
                drawToCanvas(canvas, bitmapBuffer);
                super.dispatchDraw(canvas);
            } else {
                drawToCanvas(canvas, bitmapBuffer);
                super.dispatchDraw(canvas);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener registered once, since the constructor already
        // added it.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Runs after every layout pass; with no anchor set, setTarget does nothing and only
            // the bitmap size is checked.
            setTarget(anchorView);
            updateBitmap();
        }
    }
}
