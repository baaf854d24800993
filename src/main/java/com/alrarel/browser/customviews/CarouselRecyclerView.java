package com.alrarel.browser.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.R;

public class CarouselRecyclerView extends RecyclerView {

    private float numViewsToShowOnScreen;

    public CarouselRecyclerView(Context context) {
        super(context);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumViewsToShowOnScreen(float numViewsToShowOnScreen) {
        this.numViewsToShowOnScreen = numViewsToShowOnScreen;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        // With the default value of 0, children keep their own size and no tag is stored.
        if (numViewsToShowOnScreen > 0) {
            //get layout params of child
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

            //store the original size of the View in case it needs to be restored in onChildDetachedFromWindow()
            child.setTag(R.id.carousel_child_id, layoutParams.width);

            //get the space between items since only numViewsToShowOnScreen EXCLUDING spaces should fit on the screen
            int spaceBetweenItems = getSpacingBetweenItemsPx();
            // The gap is counted once per visible item. For example, 1080px of space, a 16px gap
            // and 2.5 items give (1080 − 40) / 2.5 = 416px per child.
            int interval = spaceBetweenItems > 0 ? (int) (spaceBetweenItems * numViewsToShowOnScreen) : 0;

            // True when the layout manager scrolls horizontally: width is then resized; otherwise
            // height is.
            boolean isInfinite = getLayoutManager().canScrollHorizontally();
            int divisor = getSpaceForChildren(isInfinite);

            int newChildSize = (int) ((divisor - interval) / numViewsToShowOnScreen);

            //set the layout params of the child
            if (isInfinite) {
                layoutParams.width = newChildSize;
            } else {
                layoutParams.height = newChildSize;
            }
        }
    }

    private int getSpacingBetweenItemsPx() {
        return getResources().getDimensionPixelSize(R.dimen.alrarel_card_gap);
    }

    private int getSpaceForChildren(boolean isInfinite) {
        //get the amount of container space allocated for children
        int size;

        if (isInfinite) {
            // The end padding is subtracted only when clipping to padding, because otherwise
            // children may draw into it.
            size = getTotalWidthPx(this) - getPaddingLeft() - (getClipToPadding() ? getPaddingRight() : 0);
        } else {
            size = getTotalHeightPx(this) - getPaddingTop() - (getClipToPadding() ? getPaddingBottom() : 0);
        }

        return size;
    }

    private static int getTotalWidthPx(View v) {
        // Before the first layout the width is 0, so the screen size is used instead.
        return v.getWidth() > 0 ? v.getWidth() : v.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private static int getTotalHeightPx(View v) {
        return v.getHeight() > 0 ? v.getHeight() : v.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        Object originalSize = child.getTag(R.id.carousel_child_id);
        // Only children that were resized on attach carry the Integer tag; the tag is cleared so a
        // later attach records the size afresh.
        if (originalSize instanceof Integer) {

            //get layout params of child
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

            //reset the size of the child back to its original size
            layoutParams.width = ((Integer) originalSize).intValue();

            //clear the tag
            child.setTag(R.id.carousel_child_id, null);
        }
    }
}
