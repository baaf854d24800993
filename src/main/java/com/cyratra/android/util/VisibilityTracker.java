package com.cyratra.android.util;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches how much of a widget is on screen: on start, on every scroll and on refresh it
 * measures the widget and tells the listener when it turns visible (with the visible part as
 * JSON, for the page's intersection observer) or invisible.
 */
public class VisibilityTracker {

    private static final String TAG = VisibilityTracker.class.getSimpleName();

    /** Scroll events closer together than this are checked once, after the last. */
    private static final long CHECK_DELAY_MS = 100;

    public interface VisibilityListener {
        void onVisible(String rectsJson);

        void onInvisible();
    }

    private final View trackedView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VisibilityListener visibilityListener;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private boolean wasVisible = false;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkVisibility();
        }
    };

    public VisibilityTracker(View trackedView) {
        this.trackedView = trackedView;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void start() {
        stop();
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scheduleCheck();
            }
        };
        trackedView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        scheduleCheck();
    }

    public void stop() {
        if (scrollListener != null) {
            trackedView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListener = null;
        }
        handler.removeCallbacks(checkRunnable);
    }

    /**
     * Measures again, and reports the current state even when it has not changed (a newly
     * loaded page needs to hear it).
     */
    public void refresh() {
        wasVisible = true;
        scheduleCheck();
    }

    private void scheduleCheck() {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, CHECK_DELAY_MS);
    }

    private void checkVisibility() {
        Rect visibleRect = new Rect();
        boolean visible = trackedView.isShown() && trackedView.getGlobalVisibleRect(visibleRect)
                && getVisibilityPercentage(trackedView) > 0;
        if (visibilityListener == null) {
            wasVisible = visible;
            return;
        }
        if (visible) {
            visibilityListener.onVisible(buildRectsJson(visibleRect));
        } else if (wasVisible) {
            visibilityListener.onInvisible();
        }
        wasVisible = visible;
    }

    /**
     * The visible part in the view's own coordinates and its whole size, in CSS pixels.
     */
    private String buildRectsJson(Rect globalVisibleRect) {
        float density = trackedView.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        trackedView.getLocationInWindow(location);
        JSONObject rects = new JSONObject();
        try {
            JSONObject visible = new JSONObject();
            visible.put("x", Math.round(Math.max(0, globalVisibleRect.left - location[0]) / density));
            visible.put("y", Math.round(Math.max(0, globalVisibleRect.top - location[1]) / density));
            visible.put("width", Math.round(globalVisibleRect.width() / density));
            visible.put("height", Math.round(globalVisibleRect.height() / density));
            JSONObject bounds = new JSONObject();
            bounds.put("width", Math.round(trackedView.getWidth() / density));
            bounds.put("height", Math.round(trackedView.getHeight() / density));
            rects.put("visibleRect", visible);
            rects.put("boundingRect", bounds);
        } catch (JSONException e) {
            Logger.logError(TAG, "buildRectsJson :: " + e.toString());
        }
        return rects.toString();
    }

    /**
     * Share of the view's area that is on screen, 0 to 100; 0 when it is not shown or not laid
     * out.
     */
    public static int getVisibilityPercentage(View view) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return 0;
        }
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return (int) (100 * visibleArea / totalArea);
    }
}
