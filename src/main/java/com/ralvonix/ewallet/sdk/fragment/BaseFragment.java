package com.ralvonix.ewallet.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses supply the layout and do their view setup in onViewInflated instead of overriding
 * onCreateView.
 */
public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(getLayoutResId(), container, false);
        onViewInflated(v, getArguments());
        return v;
    }

    public abstract int getLayoutResId();

    /**
     * @return the ID of a String resource that provides a title for this fragment
     */
    public abstract int getTitleResId();

    /**
     * Called from onCreateView() for this fragment after the layout XML is
     * inflated.
     */
    public abstract void onViewInflated(View view, Bundle args);

    /**
     * Applies a 14dp bottom padding to the given view to separate its contents
     * from any following views.
     *
     * @param topView view with contents to be padded
     */
    public void applyBottomPadding(View topView) {
        final int l = topView.getPaddingLeft();
        final int t = topView.getPaddingTop();
        final int r = topView.getPaddingRight();
        final int dp = 14;
        // Converts 14dp for the current density, e.g. 14 × 2.0 = 28px, and the cast truncates 14 ×
        // 2.625 = 36.75 to 36. Left, top and right padding are kept.
        final int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
        Log.d("SET_PADDING", "converted " + dp + "dp to " + px + "px");
        topView.setPadding(l, t, r, px);
    }
}
