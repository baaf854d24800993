// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.ImpressionTracker (Chromium is the
// browser host this app is built on and is not in the tree): tells its listener when the tracked
// view is drawn with at least a third of its height on screen. It keeps telling on each such draw
// until reset; listeners reset it to stop.
package org.chromium.chrome.browser.ntp.cards;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ImpressionTracker implements ViewTreeObserver.OnPreDrawListener {
    /** Told of an impression. */
    public interface Listener {
        void onImpression();
    }

    private final Listener mListener;
    private View mView;
    private boolean mTriggered;

    public ImpressionTracker(View view, Listener listener) {
        mListener = listener;
        reset(view);
    }

    /** Tracks the view instead (null: none). */
    public void reset(View view) {
        if (mView != null) mView.getViewTreeObserver().removeOnPreDrawListener(this);
        mView = view;
        if (mView != null) mView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    public boolean wasTriggered() {
        return mTriggered;
    }

    @Override
    public boolean onPreDraw() {
        Rect visible = new Rect();
        if (mView != null && mView.isShown() && mView.getGlobalVisibleRect(visible)
                && visible.height() * 3 >= mView.getHeight() && mView.getHeight() > 0) {
            mTriggered = true;
            mListener.onImpression();
        }
        return true;
    }
}
