// Stand-in for AndroidX core's ContextCompat: TapTargetView 1.13.3 (an AndroidX build) calls only this
// method; androidx.core clashes with support library 28, so it hands on to the support library's class.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {}

    public static int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }
}
