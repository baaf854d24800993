package com.alrarel.browser.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A child of {@link FlowLayout}. The layout calls {@link #onShow()} for the children that fall
 * within its visible lines, and the item tells its show listeners.
 */
public class FlowLayoutItem extends FrameLayout {
    private final List<OnShowListener> onShowListeners = new ArrayList<>();

    public FlowLayoutItem(Context context) {
        super(context);
    }

    public FlowLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnShowListener(OnShowListener listener) {
        onShowListeners.add(listener);
    }

    public void onShow() {
        for (OnShowListener listener : onShowListeners) {
            listener.onShow();
        }
    }

    public interface OnShowListener {
        void onShow();
    }
}
