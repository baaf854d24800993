/*
 * Reserves space above one adapter position in a RecyclerView and draws a header view into that
 * space. The header is inflated and measured once in the constructor. getItemOffsets gives the
 * matching item a top offset equal to the header's measured height. onDraw lays the header out
 * across the parent and paints it in that gap.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public class ProductListHeaderDecorator extends RecyclerView.ItemDecoration{
    private View mLayout;
    private int position;

    public ProductListHeaderDecorator(Context context, RecyclerView parent, int layoutCode, int position){
        mLayout = LayoutInflater.from(context).inflate(layoutCode, parent, false);
        // Measuring with UNSPECIFIED specs gives the header's natural height, which getItemOffsets
        // needs before anything is drawn.
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.position = position;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The header is laid out again on each draw to the parent's current left and right edges.
        mLayout.layout(parent.getLeft(), 0, parent.getRight(), mLayout.getMeasuredHeight());

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // draw the header once, directly above the item at the configured position
            if ( parent.getChildAdapterPosition(view) == position) {
                c.save();
                int height = mLayout.getMeasuredHeight();
                // For example, an item top at 300 with a header height of 120 draws the header
                // from y 180 to 300, inside the space reserved above that item.
                c.translate(0, view.getTop() - height);
                mLayout.draw(c);
                c.restore();
                // Only one child can match the position, so the loop stops at the first match.
                break;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == position) {
            outRect.set(0, mLayout.getMeasuredHeight(), 0, 0);
        } else {
            // Every other item gets no extra space.
            outRect.setEmpty();
        }
    }
}
