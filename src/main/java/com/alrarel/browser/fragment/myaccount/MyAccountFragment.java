/*
 * An abstract base for account screen fragments. Each subclass supplies a title resource, a layout
 * resource and a TrackingStrings value. In onCreateView the base inflates the subclass layout and
 * passes the result, with the fragment arguments, to setupViews. Subclasses therefore build their
 * views there rather than overriding onCreateView.
 */
package com.alrarel.browser.fragment.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.counter.TrackingStrings;

public abstract class MyAccountFragment extends Fragment {


    public abstract int getTitleResource();

    public abstract int getLayoutResource();

    public abstract TrackingStrings getCounterResource();

    public abstract void setupViews(View view, Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        // getArguments returns null when the fragment was created without arguments, so setupViews
        // must accept a null bundle.
        setupViews(view, getArguments());
        return view;
    }

    public void setInputBottomPadding(View view) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        // Turns 14dp into pixels for the current screen density; for example, at density 2.0 that
        // gives 28, and the int cast truncates any fraction. Only the bottom padding changes.
        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        Log.d("SET_PADDING", "converted 14dp to " + paddingBottom + "px");
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
