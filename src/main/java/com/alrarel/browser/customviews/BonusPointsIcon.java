/*
 * Draws a square icon bitmap centred in the view. It is either drawn from a plain drawable
 * resource or built from a point boost's coin, a tier-tinted icon and a diagonal shine gradient.
 * The bitmap is built lazily in onDraw and cached, and size changes, new input and going GONE
 * recycle it so the next draw rebuilds it. updateForBoost and updateForDrawable choose the mode.
 * When a boost turns redeemable, a shimmer starts in which each frame shifts the gradient,
 * rebuilds the bitmap and schedules another frame.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alrarel.browser.models.point_boost.PointBoost;

import org.chromium.base.ContextUtils;

public class BonusPointsIcon extends ImageView {
    public static final int NOT_REDEEMABLE_ICON_ALPHA = 153; // 60%
    public static final int NOT_REDEEMABLE_GRADIENT_ALPHA = 76; // 30%
    public static final int NOT_REDEEMABLE_OTHER_ALPHA = 76; // 30%
    public static final int GRADIENT_ALPHA = 0xFF; // Max alpha


    /**
     * The stops are transparent at both ends and the shine colour only between 0.49 and 0.51. This
     * gives a thin stripe across the middle of the gradient's diagonal.
     */
    private static final float[] GRADIENT_POSITIONS = new float[] { .0f, .49f, .51f, 1.f };

    private static final int OPAQUE = 255;
    private Bitmap iconBitmap;
    private Paint paint;
    /**
     * Horizontal offset of the shine in pixels, moved on each shimmer frame in onDraw.
     */
    float translateX = 1;
    private int viewWidth;
    private int viewHeight;
    /**
     * True after updateForDrawable and false after updateForBoost; it picks which bitmap
     * generateBitmap builds.
     */
    private boolean shouldRenderDrawable = false;
    private int drawableResource = -1;
    private LinearGradient gradient;
    private Paint gradientPaint;
    private Matrix gradientMatrix;

    /**
     * These defaults are used until the first boost arrives.
     */
    boolean isRedeemable = false;
    PointBoost.BonusTier bonusTier = PointBoost.BonusTier.BRONZE;
    PointBoost.IconType iconType = PointBoost.IconType.TROPHY;

    public BonusPointsIcon(Context context) {
        super(context);
        init(context);
    }

    public BonusPointsIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BonusPointsIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gradientPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw != w || oldh != h)
        {
            viewWidth = w;
            viewHeight = h;
            updateGradientShader();
            invalidateBitmaps();
        }
    }

    private void updateGradientShader() {
        // The gradient runs from the top-left to the bottom-right corner of the square bitmap, so
        // it depends on the edge size and must be rebuilt on resize.
        int edgeSize = getEdgeSize();

        gradient = new LinearGradient(0f, 0f, edgeSize, edgeSize, getGradientColoursForBonusTier(bonusTier, isRedeemable),
                GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);
        invalidateBitmaps();
    }

    /**
     * The tier colour keeps its RGB and takes a new alpha. For example, shine 0xFF336699 with the
     * non-redeemable alpha 76 (0x4C) gives 0x4C336699 for the two middle stops, while the end
     * stops stay fully transparent.
     */
    private static int[] getGradientColoursForBonusTier(PointBoost.BonusTier bonusTier, boolean redeemable) {
        int startColour;

        int alpha = NOT_REDEEMABLE_GRADIENT_ALPHA;
        if (redeemable) {
            alpha = GRADIENT_ALPHA;
        }

        startColour = ContextCompat.getColor(ContextUtils.getApplicationContext(),
                bonusTier.getShineColor()) & 0x00FFFFFF;
        int shineColour = alpha << 24 | startColour;
        int[] colours = { 0x00000000, shineColour, shineColour, 0x00000000 };

        return colours;
    }

    public void updateForBoost(PointBoost boost)
    {
        // Leaving drawable mode always forces a rebuild, because the cached bitmap shows the
        // drawable.
        boolean forceRegen = shouldRenderDrawable;
        shouldRenderDrawable = false;

        // This is compared before setRedeemable, because setRedeemable updates isRedeemable.
        if (isRedeemable != boost.isRedeemable()) {
            forceRegen = true;
        }
        setRedeemable(boost.isRedeemable());
        if (bonusTier != boost.getBonusTier()) {
            bonusTier = boost.getBonusTier();
            forceRegen = true;
        }
        if (iconType != boost.getIconType()) {
            iconType = boost.getIconType();
            forceRegen = true;
        }

        if (forceRegen) {
            // Rebuilds the shader with the new tier colour and alpha, and drops the cached bitmap.
            updateGradientShader();
        }
    }

    public void updateForDrawable(@DrawableRes int resource)
    {
        // Setting the same resource again after a boost still rebuilds, since the cached bitmap
        // then shows the boost.
        if (drawableResource != resource || !shouldRenderDrawable) {
            drawableResource = resource;
            shouldRenderDrawable = true;
            paint.setAlpha(OPAQUE);
            invalidateBitmaps();
        }
    }

    private void invalidateBitmaps() {
        // Recycles the cached bitmap and clears the field, so the next onDraw builds a new one at
        // the current size and state.
        if (iconBitmap != null) {
            if (!iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }
            iconBitmap = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Frees the bitmap while the view takes no space; it is rebuilt when the view is drawn
        // again.
        if (visibility == GONE) {
            invalidateBitmaps();
        }
    }

    private void generateBitmap() {
        if (shouldRenderDrawable) {
            generateBitmapForDrawable();
        } else {
            generateBitmapForPointBoost();
        }
    }

    public void setRedeemable(boolean redeemable) {
        if (isRedeemable != redeemable) {
            isRedeemable = redeemable;
            // The shimmer only runs in boost mode; invalidate redraws the view with the new state.
            if (isRedeemable && !shouldRenderDrawable) {
                setShimmerAnimationEnabled(true);
            }
            else {
                setShimmerAnimationEnabled(false);
            }
            invalidate();
        }
    }

    private void generateBitmapForDrawable() {
        int edgeSize = getEdgeSize();

        // Created once at the edge size and reused across frames until invalidateBitmaps drops it.
        if (iconBitmap == null) {
            iconBitmap = Bitmap.createBitmap(edgeSize, edgeSize, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(iconBitmap);
        Drawable drawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), drawableResource);
        drawable.setBounds(0, 0, edgeSize, edgeSize);
        drawable.draw(canvas);
    }

    private int getEdgeSize() {
        // Taking the smaller side keeps the bitmap square and inside the view; for a 120 by 80
        // view the edge is 80.
        return Math.min(viewWidth, viewHeight);
    }

    private void generateBitmapForPointBoost() {
        int edgeSize = getEdgeSize();
        Canvas canvas;

        if (iconBitmap == null) {
            iconBitmap = Bitmap.createBitmap(edgeSize, edgeSize, Bitmap.Config.ARGB_4444);
        }

        canvas = new Canvas(iconBitmap);

        Drawable coinDrawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), bonusTier.getIconCoinRes());
        coinDrawable.setBounds(0, 0, edgeSize, edgeSize);
        // Non-redeemable boosts draw the coin at 30% opacity and the icon at 60%.
        int coinAlpha = isRedeemable ? OPAQUE : NOT_REDEEMABLE_OTHER_ALPHA;
        coinDrawable.setAlpha(coinAlpha);
        coinDrawable.draw(canvas);

        Drawable iconDrawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), iconType.getIconRes());
        // Insetting a quarter on each side makes the icon fill the middle half; for an edge of 80
        // the bounds run from 20 to 60. SRC_IN tints the icon in the tier colour and keeps its
        // shape.
        iconDrawable.setBounds(edgeSize / 4, edgeSize / 4, edgeSize - edgeSize / 4, edgeSize - edgeSize / 4);
        iconDrawable.setColorFilter(getResources().getColor(bonusTier.getIconColor()), PorterDuff.Mode.SRC_IN);
        int iconDrawableAlpha = isRedeemable ? OPAQUE : NOT_REDEEMABLE_ICON_ALPHA;
        iconDrawable.setAlpha(iconDrawableAlpha);
        iconDrawable.draw(canvas);

        float centreOffset = edgeSize / 2.f;
        // The shine is painted last, as a circle filling the square over the coin and icon.
        canvas.drawCircle(centreOffset, centreOffset, centreOffset, gradientPaint);
    }

    private boolean hasBitmap() {
        return iconBitmap != null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasBitmap()) {
            generateBitmap();
        }

        // Each shimmer frame moves the offset by 4 px. Past four bitmap widths it wraps back to
        // minus one width, so for an 80 px bitmap the stripe sweeps from -80 to 320 and starts
        // again. The bitmap is rebuilt so the moved shine shows.
        if (gradientMatrix != null) {
            translateX += 4;
            if (translateX > iconBitmap.getWidth() * 4) {
                translateX = iconBitmap.getWidth() * -1;
            }
            gradientMatrix.setTranslate(translateX, 0);
            gradient.setLocalMatrix(gradientMatrix);
            gradientPaint.setShader(gradient);
            generateBitmap();
        }

        // Subtracting the bitmap size centres it along the longer side; in a 120 by 80 view it is
        // drawn at x 20, y 0.
        canvas.drawBitmap(iconBitmap, (getWidth() - iconBitmap.getWidth()) / 2.f, (getHeight() - iconBitmap.getHeight()) / 2.f, paint);

        if (gradientMatrix != null) {
            // Keeps the frame loop going for as long as the shimmer matrix exists.
            postInvalidateOnAnimation();
        }
    }

    public void setShimmerAnimationEnabled(boolean shimmerAnimationEnabled) {
        // Creating the matrix is what makes onDraw animate, and the first frame is requested here.
        // Clearing the matrix stops the loop at the next draw.
        if (shimmerAnimationEnabled){
            gradientMatrix = new Matrix();
            postInvalidateOnAnimation();
        } else {
            gradientMatrix = null;
        }
    }
}
