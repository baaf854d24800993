/*
 * Draws a divider line under each visible RecyclerView child whose view type is 1, on top of the
 * item views. The drawable is the app's divider resource unless the caller passes one, and each
 * line spans the list's width inside its horizontal padding, so only the chosen rows get
 * separators.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;

public class SimpleHFDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable dividerDrawable;

    public SimpleHFDividerItemDecoration(Context context) {
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_line);
    }

    public SimpleHFDividerItemDecoration(Context context, Drawable drawable) {
        dividerDrawable = drawable;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // Computed once because every divider shares the same horizontal extent; a list 1080 px
        // wide with 16 px padding on each side gives 16 to 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            // The view type is taken from the child's view holder. Children of other types get no divider.
            if (parent.getChildViewHolder(child).getItemViewType() == 1) {

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Top sits below the child's bottom margin and the height is the drawable's
                // intrinsic height, so a child ending at 300 with no margin and a 3 px drawable
                // gets a line from 300 to 303.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerDrawable.getIntrinsicHeight();

                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }
}
