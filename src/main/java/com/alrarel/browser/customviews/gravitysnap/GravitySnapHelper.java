package com.alrarel.browser.customviews.gravitysnap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a horizontal carousel so that its first (Gravity.START) or last (Gravity.END) visible
 * item lines up with the list's edge, instead of the centre as LinearSnapHelper does.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            out[0] = gravity == Gravity.END
                    ? helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding()
                    : helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        boolean start = gravity != Gravity.END;
        int position = start ? linear.findFirstVisibleItemPosition() : linear.findLastVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return null;
        // At the far end of the list no further snapping is wanted.
        if (start && linear.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) return null;
        if (!start && linear.findFirstCompletelyVisibleItemPosition() == 0) return null;
        View child = layoutManager.findViewByPosition(position);
        int visible = start ? helper.getDecoratedEnd(child) : helper.getTotalSpace() - helper.getDecoratedStart(child);
        // Snap to this item when at least half of it shows, else to its neighbour.
        if (visible >= helper.getDecoratedMeasurement(child) / 2) return child;
        return layoutManager.findViewByPosition(start ? position + 1 : position - 1);
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
