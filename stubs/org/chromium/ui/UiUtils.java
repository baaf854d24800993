// Stand-in for Chromium's org.chromium.ui.UiUtils (Chromium is the browser host this app is built
// on and is not in the tree).
package org.chromium.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class UiUtils {
    private UiUtils() {}

    /**
     * Guesses from the view's visible frame: the keyboard is taken to be showing when more than a
     * quarter of the root view's height is covered.
     */
    public static boolean isKeyboardShowing(Context context, View view) {
        View rootView = view.getRootView();
        if (rootView == null) return false;
        Rect appRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(appRect);
        int covered = rootView.getHeight() - appRect.height();
        return covered > rootView.getHeight() / 4;
    }
}
