/*
 * Handles system memory-trim callbacks by logging and counting how much the used heap changed
 * during the trim step, clearing the image cache first on the most severe level.
 */
package com.alrarel.browser.managers;

import android.content.ComponentCallbacks2;
import android.util.Log;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.PicassoUtil;

public class MemoryManager {

    private static final String TAG = MemoryManager.class.getSimpleName();

    public static void onTrimMemory(int level) {
        Runtime rt = Runtime.getRuntime();
        // Used heap is sampled before any clearing, so the reported difference includes the cache
        // cleared below.
        final long before = rt.totalMemory() - rt.freeMemory();

        switch (level) {
            // Only TRIM_MEMORY_COMPLETE clears the cache; it falls through to share the reporting
            // of the milder levels.
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                PicassoUtil.clearCache();
                // fall through to record the trim
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                CounterClient.count(TrackingStrings.TRIM_MEMORY.value(), String.valueOf(level));

                final long after = rt.totalMemory() - rt.freeMemory();
                final long max = rt.maxMemory();

                // The figure is before minus after, so a heap that grew during the trim shows as a
                // negative freed count.
                Log.d(TAG, "Freed " + (before - after) + " bytes (heap max: " + max + ") during trim");

                CounterClient.count(TrackingStrings.TRIM_MEMORY_STATS.value(),
                        String.valueOf(before),
                        String.valueOf(after),
                        String.valueOf(max));
                break;
            // Any level not listed above is counted separately with its raw value.
            default:
                Log.d(TAG, "Unexpected memory trim level: " + level);
                CounterClient.count(TrackingStrings.TRIM_MEMORY_UNKNOWN.value(), String.valueOf(level));
                break;
        }
    }
}
