/*
 * Lays out FlowLayoutItem children left to right and starts a new line when the next child would
 * pass the width. It uses lineSpacing between lines and an optional maxLines cap, both read from
 * XML attributes. The children come from childViews: onMeasure and onLayout each call reAddViews
 * first, so the views shown follow that list's current order, and shuffleViews reorders the list
 * itself. onMeasure adds up line heights to size the view. onLayout repeats the same wrap test to
 * place each child, records how many children each line holds in lineNumList, and calls onShow on
 * children within the first maxLines lines.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class FlowLayout extends ViewGroup {

    /**
     * Pixel gap added after every line, the last one included, in both passes.
     */
    private int lineSpacing = 0;
    /**
     * Only a positive value stops measuring; onLayout also uses it to decide which children get
     * onShow.
     */
    private int maxLines = -1;
    /**
     * Each measure and layout pass removes every view and re-adds these entries in list order;
     * every entry must be a FlowLayoutItem because both passes cast children to it.
     */
    List<FlowLayoutItem> childViews = new ArrayList<FlowLayoutItem>();
    /**
     * Filled by onLayout with the child count of each line, top to bottom.
     */
    List<Integer> lineNumList = new ArrayList<Integer>();
    /**
     * Seeded once, at construction, and reused by every shuffleViews call.
     */
    Random seed = new Random(Clock.getInstance().getTime());

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        lineSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        maxLines = typedArray.getInt(R.styleable.FlowLayout_maxLines, -1);
        // The styled attribute array must be recycled once both values are read.
        typedArray.recycle();
    }

    private void reAddViews() {
        removeAllViews();
        // The index list is the identity order, so the children end up exactly as childViews
        // orders them; a view added with addView but not held in childViews is removed on the next
        // pass.
        List<Integer> indexOrder = new ArrayList<Integer>(childViews.size());

        for (int i = 0; i < childViews.size(); i++) {
            indexOrder.add(i);
        }
        for (int i = 0; i < indexOrder.size(); i++) {
            addView(childViews.get(indexOrder.get(i)));
        }
    }

    /**
     * Shuffles childViews itself and re-adds the children in that order, so the measure and layout
     * passes, which re-add from childViews, keep it.
     */
    public void shuffleViews() {
        removeAllViews();
        List<Integer> indexOrder = new ArrayList<Integer>(childViews.size());

        for (int i = 0; i < childViews.size(); i++) {
            indexOrder.add(i);
        }
        // Shuffles in place, so when the list came from setChildViews the caller's list is
        // reordered too.
        Collections.shuffle(childViews, seed);
        for (int i = 0; i < indexOrder.size(); i++) {
            addView(childViews.get(indexOrder.get(i)));
        }
    }

    public void setChildViews(List<FlowLayoutItem> views) {
        // Keeps the given list itself; the new children appear on the next measure or layout pass,
        // which re-adds them.
        childViews = views;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // False shows a child's pressed state at once rather than after the tap delay used by
        // scrolling containers.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mPaddingLeft = getPaddingLeft();
        final int mPaddingRight = getPaddingRight();
        final int mPaddingTop = getPaddingTop();


        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // lineX starts at both paddings combined. Example: widthSize 300, padding 10 per side and
        // three 100-pixel children give lineX values of 20, 120 and 220, and the third child wraps
        // because 220 + 100 > 300.
        int lineX = mPaddingLeft + mPaddingRight;
        int lineY = mPaddingTop;

        int lineHeight = 0;
        int lineTotal = 0;
        int maxLineHeight = 0;

        reAddViews();
        for (int i = 0; i < getChildCount(); i++) {
            FlowLayoutItem child = (FlowLayoutItem) getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int childWidthwithMargins = 0;
            int childHeightwithMargins = 0;
            LayoutParams childLp = child.getLayoutParams();

            if (childLp instanceof MarginLayoutParams) {
                // lineY is passed as height already used, so each later line gets a smaller height
                // spec; the non-margin branch passes no used size.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, lineY);
                MarginLayoutParams mlp = (MarginLayoutParams)childLp;
                childWidthwithMargins = mlp.leftMargin + mlp.rightMargin;
                childHeightwithMargins = mlp.topMargin + mlp.bottomMargin;

            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            childWidthwithMargins += childWidth;
            childHeightwithMargins += childHeight;

            // A first child wider than the line still wraps, and it adds only lineSpacing because
            // lineHeight is still 0.
            if (lineX + childWidthwithMargins > widthSize) {
                // Only a positive maxLines limits lines. The default -1 measures every child.
                // Children after the break add no width or height, and the line that ends at the
                // break is added after the loop.
                if (maxLines > 0) {
                    lineTotal++;
                    if (lineTotal >= maxLines) {
                        break;
                    }
                }
                lineX = mPaddingLeft + mPaddingRight;
                lineY += lineSpacing + lineHeight;
            }

            // maxLineHeight is never reset, so each line step uses the tallest child seen so far
            // in any line.
            if (childHeightwithMargins > maxLineHeight) {
                maxLineHeight = childHeightwithMargins;
            }
            lineHeight = maxLineHeight;
            lineX += childWidthwithMargins;
        }
        // Adds the last line. Continuing the example with 40-pixel children, lineSpacing 8 and top
        // padding 10: the wrap sets lineY to 58, and this step makes it 106, the measured height.
        lineY += lineSpacing + lineHeight;
        setMeasuredDimension(widthSize, lineY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();

        int lineX = paddingLeft;
        int lineY = paddingTop;

        int lineWidth = r - l;

        // lineX is the next child's real left edge, while lineX2 repeats onMeasure's counter with
        // both paddings so the wrap test matches the measure pass.
        int lineX2 = paddingLeft + paddingRight;
        int lineHeight = 0;

        int lineNum = 0;

        reAddViews();

        lineNumList.clear();

        for (int i = 0; i < getChildCount(); i++) {
            FlowLayoutItem child = (FlowLayoutItem) getChildAt(i);

            int childWidthwithMargins = 0;
            int childHeightwithMargins = 0;

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            int cl, ct, cr, cb;
            LayoutParams childLp = child.getLayoutParams();

            if (childLp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams)childLp;
                childWidthwithMargins = mlp.leftMargin + mlp.rightMargin;
                childHeightwithMargins = mlp.topMargin + mlp.bottomMargin;

                cl = lineX + mlp.leftMargin;
                ct = lineY + mlp.topMargin;

                cr = lineX + mlp.leftMargin + childWidth;
                cb = lineY + mlp.topMargin + childHeight;

            } else {
                cl = lineX;
                ct = lineY;

                cr = lineX + childWidth;
                cb = lineY + childHeight;
            }

            childWidthwithMargins += childWidth;
            childHeightwithMargins += childHeight;

            // On a wrap, the finished line's count is saved and the row moves down. The child's
            // rectangle is recomputed because cl to cb were worked out for the old row. Unlike in
            // onMeasure, lineHeight restarts at 0 for each row.
            if (lineX2 + childWidthwithMargins > lineWidth) {
                lineNumList.add(lineNum);
                lineX = paddingLeft;
                lineY += lineSpacing + lineHeight;
                lineX2 = paddingLeft + paddingRight;

                lineNum = 0; lineHeight = 0;

                if (childLp instanceof MarginLayoutParams) {
                    MarginLayoutParams mlp = (MarginLayoutParams)childLp;
                    cl = lineX + mlp.leftMargin;
                    ct = lineY + mlp.topMargin;

                    cr = lineX + mlp.leftMargin + childWidth;
                    cb = lineY + mlp.topMargin + childHeight;
                } else {
                    cl = lineX;
                    ct = lineY;

                    cr = lineX + childWidth;
                    cb = lineY + childHeight;
                }
            }
            child.layout(cl, ct, cr, cb);
            lineNum++;
            if (childHeightwithMargins > lineHeight) {
                lineHeight = childHeightwithMargins;
            }
            lineX2 += childWidthwithMargins;
            lineX += childWidthwithMargins;

            // lineNumList.size() is the zero-based index of the current line. With maxLines 2,
            // children on the first two lines get onShow; with the default -1, no child does.
            if (lineNumList.size() < maxLines) {
                child.onShow();
            }
        }
        // Records the last line's count, so the list has one entry per line, or a single 0 when
        // there are no children.
        lineNumList.add(lineNum);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Gives children MarginLayoutParams so the margin branches in both passes apply to them.
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Wraps the base default of WRAP_CONTENT in both dimensions, with zero margins.
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }
}
