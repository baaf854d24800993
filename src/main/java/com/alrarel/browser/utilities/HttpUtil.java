/*
 * Lazily builds one OkHttpClient that all callers share, using double-checked locking so the
 * client is built at most once.
 */
package com.alrarel.browser.utilities;

import okhttp3.OkHttpClient;

public class HttpUtil {

    /**
     * Marked volatile so that a thread passing the unlocked null check sees a fully built client.
     */
    private static volatile OkHttpClient sharedHttpClient;

    public static OkHttpClient getSharedClient() {
        if (sharedHttpClient == null) {
            synchronized (HttpUtil.class) {
                // Checked again under the lock because two threads may both have seen null before
                // either one entered.
                if (sharedHttpClient == null) {
                    sharedHttpClient = createSharedClient();
                }
            }
        }
        return sharedHttpClient;
    }

    private static OkHttpClient createSharedClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // add stuff here if you were doing something funky
        return builder.build();
    }
}
