// Stand-in for Chromium's org.chromium.chrome.browser.util.ViewUtils (Chromium is the browser host
// this app is built on and is not in the tree).
package org.chromium.chrome.browser.util;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    private ViewUtils() {}

    /** Draws the view into the canvas, scaled to the canvas's size. */
    public static void captureBitmap(View view, Canvas canvas) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        canvas.save();
        canvas.scale((float) canvas.getWidth() / view.getWidth(),
                (float) canvas.getHeight() / view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }

    /** Enables or disables the view and all views under it. */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }
}
