// Stand-in for Chromium's org.chromium.ui.widget.Toast (Chromium is the browser host this app is
// built on and is not in the tree): wraps android.widget.Toast.
package org.chromium.ui.widget;

import android.content.Context;

public class Toast {
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private final android.widget.Toast mToast;

    private Toast(android.widget.Toast toast) {
        mToast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return new Toast(android.widget.Toast.makeText(context, resId, duration));
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
    }
}
