package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;

import org.chromium.base.ApiCompatibilityUtils;

/**
 * Coin image with a number over it. The number autosizes between MIN_TEXT_SIZE and the text_size
 * attribute, and its margins scale with the coin's size.
 */
public class BonusPointsCoinIcon extends FrameLayout {

    // Minimum autosize textSize.
    private static final int MIN_TEXT_SIZE = 12;
    // Default selected textSize.
    private static final int DEFAULT_TEXT_SIZE = 13;
    // Default coin drawable icon resource.
    private static final int DEFAULT_COIN_ICON = R.drawable.ic_coin_blank_sm;
    // Ratio decimator to margin.
    private static final int AMOUNT_TEXT_SIDES_MARGIN_RATIO = 5;
    /**
     * Insets are the coin width / 5 on each side and the coin height / 3 top and bottom. For
     * example, a 60x60 coin gives 12 at the sides and 20 above and below.
     */
    private static final int AMOUNT_TEXT_TOP_BOTTOM_MARGIN_RATIO = 3;

    private TextView coinAmount;
    private ImageView coinIcon;
    private int coinResId;
    private float textSize;

    public BonusPointsCoinIcon(Context context) {
        super(context, null);
        initializeViews(context, null);
        // Made in code, not inflated, so onFinishInflate would never run.
        onFinishInflate();
    }

    public BonusPointsCoinIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    public BonusPointsCoinIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context, attrs);
        // Only code calls this one, so onFinishInflate would never run.
        onFinishInflate();
    }

    /**
     * Inflates the layout into this view and reads text_size and coin_icon. With null attrs the
     * defaults are used.
     */
    private void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bonus_points_coin, this);
        // Without a background a FrameLayout skips onDraw, where the margins are set.
        setWillNotDraw(false);
        // Initialize property variables.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BonusPointsCoinIcon);
        try {
            // The attribute is read in pixels and kept in sp, the unit the autosize range takes.
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            textSize = typedArray.getDimension(R.styleable.BonusPointsCoinIcon_text_size,
                    DEFAULT_TEXT_SIZE * scaledDensity) / scaledDensity;
            coinResId = typedArray.getResourceId(R.styleable.BonusPointsCoinIcon_coin_icon, DEFAULT_COIN_ICON);
        } finally {
            // A TypedArray must be recycled even if reading throws, hence the finally.
            typedArray.recycle();
        }
    }

    /**
     * coinResId and textSize are already set by the constructor by the time this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Grab references to view fields.
        coinAmount =  (TextView) findViewById(R.id.coin_amount);
        coinIcon = (ImageView) findViewById(R.id.coin_icon);
        // Set the drawable for the coin background icon.
        coinIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), coinResId));
        // Setup the TextView with autosize features (by granularity) via the support lib.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                coinAmount, MIN_TEXT_SIZE, (int) textSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Margins are recomputed from the coin's current size on every draw, and set when they change.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For every onDraw() call, we update the sizes of the margins re sizes.
        final int coinHeight = coinIcon.getHeight();
        final int coinWidth = coinIcon.getWidth();
        final int amountTextSideMargin = coinWidth / AMOUNT_TEXT_SIDES_MARGIN_RATIO;
        final int amountTextTopBottomMargin = coinHeight / AMOUNT_TEXT_TOP_BOTTOM_MARGIN_RATIO;
        // Set new margins.
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) coinAmount.getLayoutParams();
        // Unchanged margins need no new layout, which would only bring another draw.
        if (marginLayoutParams.topMargin == amountTextTopBottomMargin
                && marginLayoutParams.getMarginStart() == amountTextSideMargin) {
            return;
        }
        marginLayoutParams.setMargins(
                /* left= */ 0,
                /* top= */ amountTextTopBottomMargin,
                /* right= */ 0,
                /* bottom= */ amountTextTopBottomMargin);
        ApiCompatibilityUtils.setMarginStart(marginLayoutParams, amountTextSideMargin);
        ApiCompatibilityUtils.setMarginEnd(marginLayoutParams, amountTextSideMargin);
        // setLayoutParams requests a new layout so the margins take effect.
        coinAmount.setLayoutParams(marginLayoutParams);
    }

    /**
     * Sets the amount value on the view.
     *
     * @param coinAmountValue The number value to be displayed with an int format.
     */
    public void setAmount(int coinAmountValue) {
        // Do not perform any ceil, floor, round or whatsoever with the value.
        // This should be only an int with no transformation.
        coinAmount.setText(String.valueOf(coinAmountValue));
    }
}
