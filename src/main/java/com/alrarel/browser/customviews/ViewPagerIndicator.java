/*
 * Shows a horizontal row of square indicator images, one per ViewPager page, where the selected
 * page's image shows an enabled drawable and the others a disabled one. configure must be called
 * first: it builds the images and selects page 0, and onMeasure then sizes each image to the row's
 * height. As a page-change listener, the view moves the highlight when the pager selects a page
 * and, when a counter key was given, reports each newly shown page to CounterClient.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import java.util.ArrayList;
import java.util.Locale;

import org.chromium.base.ContextUtils;

public class ViewPagerIndicator extends LinearLayoutCompat implements ViewPager.OnPageChangeListener {
    Context context;
    private int pageCount;
    /**
     * -1 means no page is highlighted yet, so the first selection has no previous image to switch
     * back.
     */
    private int currentPage = -1;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;
    ArrayList<ImageView> indicatorViews;
    /**
     * Sentinel for an absent internal_margin attribute; while it stays in place no gap is set
     * between indicators.
     */
    private static final int NO_MARGIN = Integer.MIN_VALUE;
    private int internalMargin;
    private String counterKey;
    /**
     * Page label for the counter, filled with the one-based page number.
     */
    private static String COUNTER_KEY_3_FORMAT = "page_%d";

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadCustomAttributes(attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadCustomAttributes(attrs, defStyleAttr);
    }


    /**
     * Reads the internal_margin dimension from the layout attributes, falling back to NO_MARGIN,
     * and recycles the TypedArray afterwards.
     */
    private void loadCustomAttributes(AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = this.context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, defStyleAttr, 0);

        internalMargin = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_internal_margin, NO_MARGIN);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Images are made square from the row's measured height, so a row 24 px tall gives 24 by
        // 24 indicators; the optional margin goes on the right of each one.
        int squareSize = getMeasuredHeight();
        // indicatorViews is created only by configure, so this loop relies on configure having run
        // before the first measure.
        for (ImageView view : indicatorViews) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = squareSize;
            layoutParams.width = squareSize;
            view.setLayoutParams(layoutParams);
            if (internalMargin != NO_MARGIN) {
                ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
                marginLayoutParams.setMargins(0, 0, internalMargin, 0);
            }
        }
    }

    public void configure(int pageCount, ImageView.ScaleType scaleType) {
        // Zero ids select the default outlined and filled circle drawables, and a null key
        // disables counting.
        configure(pageCount, 0, 0, scaleType, null);
    }

    public void configure(int pageCount, int enabledDrawableId, int disabledDrawableId, ImageView.ScaleType scaleType, String counterKey) {
        // Any id of zero or less is replaced by the default drawable, resolved through the
        // application context.
        disabledDrawableId = disabledDrawableId <= 0 ? R.drawable.pagination_ui_circle_border : disabledDrawableId;
        Drawable disabledDrawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), disabledDrawableId);

        enabledDrawableId = enabledDrawableId <= 0 ? R.drawable.pagination_ui_circle_filled : enabledDrawableId;
        Drawable enabledDrawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), enabledDrawableId);
        configure(
                pageCount,
                enabledDrawable,
                disabledDrawable,
                scaleType,
                counterKey);
    }

    public void configure(int pageCount, Drawable enabledDrawable, Drawable disabledDrawable, ImageView.ScaleType scaleType, String counterKey) {
        // Existing images are removed first, so calling configure again replaces the whole row;
        // the fields are also set before the page count is checked.
        removeAllViews();
        this.counterKey = counterKey;
        this.disabledDrawable = disabledDrawable;
        this.enabledDrawable = enabledDrawable;
        this.pageCount = pageCount;

        // A page count of zero or less throws, leaving the row empty.
        if (pageCount > 0) {
            indicatorViews = new ArrayList<>();
        } else {
            throw new RuntimeException("pageCount must be a positive integer: " + pageCount);
        }

        for (int i = 0; i < pageCount; i++) {
            ImageView newView = new ImageView(context);
            newView.setImageDrawable(this.disabledDrawable);
            newView.setScaleType(scaleType != null ? scaleType : ImageView.ScaleType.FIT_CENTER);
            addView(newView);
            indicatorViews.add(newView);
        }

        // Highlights the first image and, with a counter key, counts page_1 when page 0 was not
        // already current.
        setCurrentPage(0);
    }

    /**
     * Out-of-range indices are ignored; otherwise the previously highlighted image is switched
     * back to the disabled drawable before the new one is enabled.
     */
    private void setCurrentPage(int pageIndex) {
        if (pageIndex<pageCount && pageIndex>=0) {
            if (currentPage >= 0) {
                ImageView currentView = indicatorViews.get(currentPage);
                currentView.setImageDrawable(disabledDrawable);
            }

            ImageView newView = indicatorViews.get(pageIndex);
            newView.setImageDrawable(enabledDrawable);

            // Counting happens only for a real change of page, so reselecting the current page
            // sends nothing; index 2 is reported as page_3 with the VIEW tracking string.
            if(this.counterKey != null && this.currentPage != pageIndex) {
                CounterClient.count(
                        this.counterKey,
                        String.format(Locale.ENGLISH, COUNTER_KEY_3_FORMAT, pageIndex + 1),
                        TrackingStrings.VIEW.value());
            }
            currentPage = pageIndex;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Pager selections go straight to setCurrentPage, so a position beyond the configured
        // count is ignored.
        setCurrentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
