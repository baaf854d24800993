/*
 * Draws a horizontal divider line under every visible child of a RecyclerView, on top of the item
 * views. The drawable comes from the app's divider resource or from the caller, and each line
 * spans the list's width inside its left and right padding.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable dividerDrawable;

    public SimpleDividerItemDecoration(Context context)
    {
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_line);
    }

    public SimpleDividerItemDecoration(Context context, Drawable drawable) {
        dividerDrawable = drawable;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // Every divider shares this horizontal extent, so it is computed once per draw.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts past the child's bottom margin and is as tall as the drawable's
            // intrinsic height, so a child ending at 200 with margin 4 and a 2 px drawable gets a
            // line from 204 to 206.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerDrawable.getIntrinsicHeight();

            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }
}
