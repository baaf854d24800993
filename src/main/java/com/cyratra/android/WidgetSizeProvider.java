package com.cyratra.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Knows the tallest widget the GPU can draw (the canvas's maximum bitmap height). It is
 * measured once, on the first draw of a widget, and kept in the SDK's preferences.
 */
class WidgetSizeProvider {

    private static final String PREFS_NAME = "com.cyratra.android.widget_size";
    private static final String KEY_MAX_WIDGET_SIZE = "max_widget_size";

    interface SizeCallback {
        void onSizeMeasured(int maxHeight);
    }

    /**
     * @return the stored maximum height in px, or 0 when it has not been measured yet.
     */
    static int getMaxWidgetSize(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MAX_WIDGET_SIZE, 0);
    }

    /**
     * Adds an empty probe view to the widget; its first draw reads the limit, stores it, tells
     * the callback and removes the probe.
     */
    static void measureMaxWidgetSize(final ViewGroup widget, final SizeCallback callback) {
        final Context context = widget.getContext().getApplicationContext();
        View probe = new View(widget.getContext()) {
            private boolean measured = false;

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (measured) {
                    return;
                }
                measured = true;
                int maxHeight = canvas.getMaximumBitmapHeight();
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putInt(KEY_MAX_WIDGET_SIZE, maxHeight).apply();
                callback.onSizeMeasured(maxHeight);
                final View self = this;
                post(new Runnable() {
                    @Override
                    public void run() {
                        widget.removeView(self);
                    }
                });
            }
        };
        probe.setWillNotDraw(false);
        widget.addView(probe, new ViewGroup.LayoutParams(1, 1));
    }
}
