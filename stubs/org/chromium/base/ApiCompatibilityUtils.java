// Stand-in for Chromium's org.chromium.base.ApiCompatibilityUtils (Chromium is the browser host
// this app is built on and is not in the tree): the calls the app makes, on the plain Android API.
package org.chromium.base;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

public class ApiCompatibilityUtils {
    private ApiCompatibilityUtils() {}

    public static int getColor(Resources res, int id) {
        return res.getColor(id, null);
    }

    public static int getPaddingStart(View view) {
        return view.getPaddingStart();
    }

    public static void setMarginEnd(MarginLayoutParams layoutParams, int end) {
        layoutParams.setMarginEnd(end);
    }

    public static void setMarginStart(MarginLayoutParams layoutParams, int start) {
        layoutParams.setMarginStart(start);
    }

    public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
        view.setPaddingRelative(start, top, end, bottom);
    }
}
