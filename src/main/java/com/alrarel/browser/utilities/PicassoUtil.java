package com.alrarel.browser.utilities;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.lang.ref.WeakReference;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class PicassoUtil {
    private static final String TAG = PicassoUtil.class.getSimpleName();

    /**
     * Held weakly, so the instance can be collected when unused; getInstance then builds a new
     * one.
     */
    private static WeakReference<Picasso> instance = new WeakReference<Picasso>(null);

    public static void initialize() {
        // Calling getInstance will eventually call createInstance which will set the instance for PicassoUtil
        getInstance();
    }

    public static Picasso getInstance() {
        if (instance.get() == null) {
            synchronized (PicassoUtil.class) {
                if (instance.get() == null) {
                    // A rebuilt instance is still returned, but only the first build ever becomes
                    // Picasso's global singleton.
                    instance = new WeakReference<>(createInstance());
                }
            }
        }
        return instance.get();
    }

    private static Picasso createInstance() {
        Picasso picasso = new Picasso.Builder(ContextUtils.getApplicationContext())
            .downloader(new OkHttp3Downloader(HttpUtil.getSharedClient()))
            .build();

        try {

            // Picasso allows the global singleton to be set once; later builds land in the catch
            // below.
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // Ignore this error because it will happen in case we create a new Picasso instance
            // for whatever reason. And this will make the sure the value of singleton instance
            // will persist.
            Log.e(TAG, "Picasso.setSingletonInstance failed");
        }
        return picasso;
    }

    public static void clearCache() {
        PicassoTools.clearCache(getInstance());
    }

}
