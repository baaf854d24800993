// Stand-in for Chromium's org.chromium.build.BuildHooksAndroid (Chromium is the browser host this
// app is built on and is not in the tree). This build has no resource hooks: isEnabled() is false,
// and the other calls hand on to the context's base context.
package org.chromium.build;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class BuildHooksAndroid {
    private BuildHooksAndroid() {}

    public static boolean isEnabled() {
        return false;
    }

    private static Context base(Context context) {
        return context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context;
    }

    public static Context createConfigurationContext(Context context) {
        return context;
    }

    public static AssetManager getAssets(Context context) {
        return base(context).getAssets();
    }

    public static Resources getResources(Context context) {
        return base(context).getResources();
    }

    public static Resources.Theme getTheme(Context context) {
        return base(context).getTheme();
    }

    public static void setTheme(Context context, int theme) {
        base(context).setTheme(theme);
    }
}
