/*
 * Draws one progress dot that fills the view: a solid purple circle with a white number, or, while
 * pending, a gray outlined circle with an optional gray number. Either circle can carry a small
 * downward triangular tail. Callers set what to show through setProgressState, which stores the
 * values and invalidates; onDraw then chooses between the two circle routines at the view's
 * centre. The dot radius and stroke width are fixed once, at construction, from the layout
 * attribute or the dp defaults. The view sizes its height from the radius and the tail geometry.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.alrarel.browser.R;

public class BoostProgressView extends View {
    private static final float DOT_OVERDRAW_OFFSET_PERCENT = 0.4F;
    private static final float DOT_OVERDRAW_GAP_PERCENT = 0.1F;
    /**
     * Math.cos and Math.sin read this as radians: cos(7.5) ≈ 0.347 and sin(7.5) ≈ 0.938, which set
     * the tail's half-width and vertical offset as fractions of the radius.
     */
    protected static final double DOT_TAIL_ANGLE = 7.5D;
    protected static final float DOT_TAIL_SCALE_FACTOR = 0.7F;
    private static final float DEFAULT_DOT_OUTLINE_STROKE_DP = 3.0F;
    private static final float DEFAULT_DOT_DIAMETER_DP = 38.0F;
    private static final int GRAY_COLOR = Color.rgb(205, 205, 205);
    private static final int PURPLE_ACTIVE = Color.rgb(203, 101, 172);
    /**
     * Three translucent versions of the active purple, at alpha 50, 100 and 200, drawn from
     * faintest to strongest in the glow trail.
     */
    private static final int[] PURPLE_FADE_COLOURS;
    protected Paint basicPaint;
    protected Paint purplePaint;
    protected Paint grayPaint;
    protected Paint textPaint;
    protected float strokeWidthPx;
    protected float dotRadiusPx;
    private boolean isPending;
    private boolean drawNumber;
    private boolean withTriangle;
    private int number;
    /**
     * When a tail is drawn in purple or gray, these record that it was drawn and the integer x of
     * its tip, which is the dot's centre.
     */
    protected boolean purpleArrowDrawn = false;
    protected int purpleArrowX;
    protected boolean grayArrowDrawn = false;
    protected int grayArrowX;

    static {
        PURPLE_FADE_COLOURS = new int[]{Color.argb(50, Color.red(PURPLE_ACTIVE), Color.green(PURPLE_ACTIVE), Color.blue(PURPLE_ACTIVE)), Color.argb(100, Color.red(PURPLE_ACTIVE), Color.green(PURPLE_ACTIVE), Color.blue(PURPLE_ACTIVE)), Color.argb(200, Color.red(PURPLE_ACTIVE), Color.green(PURPLE_ACTIVE), Color.blue(PURPLE_ACTIVE))};
    }

    public BoostProgressView(Context context) {
        super(context);
        this.loadCustomAttributes(context, null, 0);
        this.init(context);
    }

    public BoostProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadCustomAttributes(context, attrs, 0);
        this.init(context);
    }

    public BoostProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.loadCustomAttributes(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void loadCustomAttributes(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the 3dp stroke and 38dp diameter scale with
        // screen density; at density 2 the default diameter is 76px and the radius 38px.
        this.strokeWidthPx = TypedValue.applyDimension(1, 3.0F, metrics);
        float defaultDotDiameterPx = TypedValue.applyDimension(1, 38.0F, metrics);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BoostProgressView, defStyle, 0);
        float attrDotDiameterPx = (float) a.getDimensionPixelSize(R.styleable.BoostProgressView_dot_diameter, 0);
        // A missing or zero dot_diameter attribute falls back to the 38dp default, so the radius
        // is never zero from this path.
        float dotDiameterPx = attrDotDiameterPx > 0.0F ? attrDotDiameterPx : defaultDotDiameterPx;
        this.dotRadiusPx = dotDiameterPx / 2.0F;
        a.recycle();
    }

    private void init(Context context) {
        this.basicPaint = new Paint();
        this.basicPaint.setAntiAlias(true);
        this.purplePaint = new Paint();
        this.purplePaint.setAntiAlias(true);
        this.purplePaint.setStyle(Style.FILL);
        this.purplePaint.setColor(PURPLE_ACTIVE);
        this.grayPaint = new Paint();
        this.grayPaint.setColor(GRAY_COLOR);
        this.grayPaint.setAntiAlias(true);
        this.grayPaint.setStrokeWidth(this.strokeWidthPx);
        // Style 1 is Typeface.BOLD; gray text in the pending state uses the same bold centred
        // typeface as the white text paint.
        this.grayPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.grayPaint.setTextAlign(Align.CENTER);
        this.textPaint = new Paint();
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Align.CENTER);
        this.textPaint.setColor(Color.WHITE);
        // Colour 0 is fully transparent, so only the drawn circles are visible.
        this.setBackgroundColor(0);
    }

    /**
     * Stores the whole state and redraws. isPending picks the gray outline; drawNumber only
     * affects the pending state, because the purple dot always shows its number.
     */
    public void setProgressState(int number, boolean drawNumber, boolean isPending, boolean withTriangle) {
        this.number = number;
        this.drawNumber = drawNumber;
        this.isPending = isPending;
        this.withTriangle = withTriangle;
        this.invalidate();
    }

    public void onDraw(Canvas canvas) {
        // Integer division can drop half a pixel before the cast, so on an odd width or height the
        // dot sits half a pixel up or left.
        float centerY = (float) (this.getHeight() / 2);
        float centerX = (float) (this.getWidth() / 2);
        if (!this.isPending) {
            this.drawNumberedCircle(canvas, centerX, centerY, this.number, false, this.withTriangle);
        } else {
            this.drawPendingCircle(canvas, centerX, centerY, this.drawNumber, this.number, this.withTriangle);
        }

    }

    protected void drawPendingCircle(Canvas canvas, float centerX, float centerY, boolean drawNumber, int number, boolean withTriangle) {
        // grayPaint is shared by the outline, tail and number, so its style must be set before
        // each use: stroke for the ring, fill for the tail and digits.
        this.grayPaint.setStyle(Style.STROKE);
        canvas.drawCircle(centerX, centerY, this.dotRadiusPx, this.grayPaint);
        if (withTriangle) {
            this.grayArrowDrawn = true;
            this.grayArrowX = (int) centerX;
            this.grayPaint.setStyle(Style.FILL);
            drawDotTail(canvas, centerX, centerY, this.dotRadiusPx, this.grayPaint);
        }

        if (drawNumber) {
            this.grayPaint.setStyle(Style.FILL);
            drawNumber(canvas, centerX, centerY, this.dotRadiusPx, this.grayPaint, number);
        }

    }

    /**
     * onDraw passes glow as false. With glow, three faded copies trail to the left at 1.2, 0.8 and
     * 0.4 radii, each on a white disc 10% larger that cuts a gap ring into the copy behind it.
     */
    protected void drawNumberedCircle(Canvas canvas, float centerX, float centerY, int number, boolean glow, boolean withTriangle) {
        if (glow) {
            float overdrawOffsetPx = 0.4F * this.dotRadiusPx;
            float overdrawGapPx = 0.1F * this.dotRadiusPx;
            this.basicPaint.setColor(Color.WHITE);

            for (int i = 0; i < PURPLE_FADE_COLOURS.length; ++i) {
                this.purplePaint.setColor(PURPLE_FADE_COLOURS[i]);
                canvas.drawCircle(centerX - (float) (PURPLE_FADE_COLOURS.length - i) * overdrawOffsetPx, centerY, this.dotRadiusPx + overdrawGapPx, this.basicPaint);
                canvas.drawCircle(centerX - (float) (PURPLE_FADE_COLOURS.length - i) * overdrawOffsetPx, centerY, this.dotRadiusPx, this.purplePaint);
            }

            // Restores the active purple after the fade loop has changed purplePaint, so the main
            // dot and its tail are drawn fully opaque.
            this.purplePaint.setColor(PURPLE_ACTIVE);
            canvas.drawCircle(centerX, centerY, this.dotRadiusPx + overdrawGapPx, this.basicPaint);
        }

        canvas.drawCircle(centerX, centerY, this.dotRadiusPx, this.purplePaint);
        if (withTriangle) {
            this.purpleArrowDrawn = true;
            this.purpleArrowX = (int) centerX;
            drawDotTail(canvas, centerX, centerY, this.dotRadiusPx, this.purplePaint);
        }

        drawNumber(canvas, centerX, centerY, this.dotRadiusPx, this.textPaint, number);
    }

    private static void drawDotTail(Canvas canvas, float centerX, float centerY, float dotRadius, Paint paint) {
        // The two base corners, at (±offsetX, offsetY) from the centre, lie on the circle because
        // cos² + sin² = 1; the triangle hangs from the lower part of the dot.
        float offsetX = (float) (dotRadius * Math.cos(DOT_TAIL_ANGLE));
        float offsetY = (float) (dotRadius * Math.sin(DOT_TAIL_ANGLE));
        Path path = new Path();
        path.moveTo(centerX - offsetX, centerY + offsetY);
        path.lineTo(centerX + offsetX, centerY + offsetY);
        // The tip sits 1.7 × offsetY below the centre, that is 0.7 × offsetY beyond the base; with
        // radius 19 this is about 30.3px.
        path.lineTo(centerX, centerY + offsetY + 0.7F * offsetY);
        path.lineTo(centerX - offsetX, centerY + offsetY);
        path.close();
        canvas.drawPath(path, paint);
    }

    private static void drawNumber(Canvas canvas, float centerX, float centerY, float dotRadius, Paint textPaint, int number) {
        String numberText = String.valueOf(number);
        // r/√2 is half the side of the square inscribed in the circle, so digits of this height
        // stay inside the dot; radius 19 gives about 13.4px.
        float targetHeight = (float) Math.sqrt(Math.pow((double) dotRadius, 2.0D) / 2.0D);
        Rect bounds = new Rect();
        textPaint.setTextSize(48.0F);
        textPaint.getTextBounds(numberText, 0, numberText.length(), bounds);
        // Measures at size 48, then scales the size by the ratio of target to measured glyph
        // height. If "7" measures 35px at 48, the size becomes 48 × 13.4 / 35 ≈ 18.4.
        textPaint.setTextSize(48.0F * targetHeight / (float) bounds.height());
        textPaint.getTextBounds(numberText, 0, numberText.length(), bounds);
        // Text is drawn on its baseline, so shifting the baseline down by half the glyph height
        // centres the digits vertically on the dot.
        canvas.drawText(numberText, centerX, centerY + (float) (bounds.height() / 2), textPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the normal spec handling, while the height set below ignores
        // heightMeasureSpec entirely.
        int minw = this.getDefaultSize(this.getMinimumWidth(), widthMeasureSpec);
        float height = (float) (this.dotRadiusPx * Math.sin(DOT_TAIL_ANGLE));
        // Height is twice the tail tip's distance below the centre: with radius 19, 0.938 × 19 ≈
        // 17.8, × 1.7 ≈ 30.3, × 2 ≈ 60.6, rounded up to 61px.
        this.setMeasuredDimension(minw, (int) Math.ceil((double) (0.7F * height + height) * 2.0D));
    }
}
