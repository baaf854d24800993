// Stand-in for AndroidX core's ViewCompat: TapTargetView 1.13.3 (an AndroidX build) calls only this
// method; androidx.core clashes with support library 28, so it hands on to the support library's class.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {}

    public static boolean isLaidOut(View view) {
        return android.support.v4.view.ViewCompat.isLaidOut(view);
    }
}
