// Stand-in for the entry class of the Avazu "nativesdk" app-wall ad SDK, which can't be had here, nor
// its ad server. Its real name can't be known from the project's code: it keeps the names the code
// uses. a(context, appId, listener) initializes (the listener is told on the main looper: failure
// for a blank app id); b(context) preloads the wall; a(context, style) keeps the wall's style;
// a(context) shows the wall, which here records the showing (getWallShownCount), and throws when
// the SDK is not initialized.
package nativesdk.ad.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {
    private static String appId;
    private static boolean preloaded;
    private static final Map<String, Integer> style = new HashMap<>();
    private static int wallShownCount;

    private a_2() {}

    public static void a(Context context, final String id, final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.trim().isEmpty()) {
                    listener.onInitFailed("Missing app id");
                } else {
                    synchronized (a_2.class) {
                        appId = id;
                    }
                    listener.onInitSuccess();
                }
            }
        });
    }

    public static synchronized void b(Context context) {
        if (appId != null) {
            preloaded = true;
        }
    }

    public static synchronized void a(Context context, HashMap<String, Integer> wallStyle) {
        style.clear();
        style.putAll(wallStyle);
    }

    public static synchronized void a(Context context) {
        if (appId == null) {
            throw new IllegalStateException("App wall shown before init");
        }
        wallShownCount++;
    }

    public static synchronized boolean isPreloaded() {
        return preloaded;
    }

    public static synchronized Map<String, Integer> getStyle() {
        return new HashMap<>(style);
    }

    public static synchronized int getWallShownCount() {
        return wallShownCount;
    }
}
