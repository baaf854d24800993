package com.alrarel.browser.customviews;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same gap between the items of a list or grid and around its edges.
 * The display mode is one of {@link #GRID_OR_LIST} (read from the layout manager),
 * {@link #HORIZONTAL}, {@link #VERTICAL} or {@link #GRID}.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public static final int GRID_OR_LIST = 0;
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int GRID = 3;

    private final int spacing;
    private int displayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int mode = displayMode == GRID_OR_LIST ? modeOf(layoutManager) : displayMode;
        if (position == RecyclerView.NO_POSITION) return;

        if (mode == HORIZONTAL) {
            outRect.left = spacing;
            outRect.right = position == itemCount - 1 ? spacing : 0;
            outRect.top = spacing;
            outRect.bottom = spacing;
        } else if (mode == VERTICAL) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = position == itemCount - 1 ? spacing : 0;
        } else {
            int cols = layoutManager instanceof GridLayoutManager
                    ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
            int rows = (itemCount + cols - 1) / cols;
            outRect.left = spacing;
            outRect.right = position % cols == cols - 1 ? spacing : 0;
            outRect.top = spacing;
            outRect.bottom = position / cols == rows - 1 ? spacing : 0;
        }
    }

    private static int modeOf(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) return GRID;
        if (layoutManager != null && layoutManager.canScrollHorizontally()) return HORIZONTAL;
        return VERTICAL;
    }
}
