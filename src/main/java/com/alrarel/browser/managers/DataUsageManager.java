/*
 * Reports the app's own network traffic as a per-day usage count. Each update() reads the
 * cumulative sent and received byte totals for the app's uid. Once a baseline exists, and tracking
 * is both enabled and the user is logged in, it sends the bytes used since the previous reading
 * under today's date. The two lifetime fields are the shared baseline, and only one update runs at
 * a time.
 */
package com.alrarel.browser.managers;

import android.net.TrafficStats;

import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;

public class DataUsageManager {

    private static final String TAG = DataUsageManager.class.getSimpleName();

    /**
     * Held true while an update runs; a concurrent update() call returns at once instead of
     * waiting for it.
     */
    private static final AtomicBoolean isUpdating = new AtomicBoolean(false);
    private static final AtomicBoolean dataTrackingEnabled = new AtomicBoolean(true);

    /**
     * Last byte readings seen; both being zero means no baseline has been taken yet.
     */
    private static long lifetimeAppTxBytes = 0;
    private static long lifetimeAppRxBytes = 0;

    public static void setMonitoring(boolean monitoring) {
        dataTrackingEnabled.set(monitoring);
    }

    public static boolean dataTrackingEnabled() {
        return dataTrackingEnabled.get() && RegistrationHelper.isLoggedIn();
    }

    public static void update() {
        // We don't need this to conflict with any other update calls
        if (isUpdating.compareAndSet(false, true)) {
            try {
                updateImplLocked();
            } finally {
                isUpdating.set(false);
            }
        }
    }

    private static void updateImplLocked() {
        long newTxBytes = getAppTxBytes();
        long newRxBytes = getAppRxBytes();

        // The baseline is refreshed even when nothing is reported, so bytes used while tracking
        // was off are never counted once it is turned back on.
        if (!dataTrackingEnabled() || (lifetimeAppTxBytes == 0 && lifetimeAppRxBytes == 0)) {
            // Not enabled or no baseline yet, save numbers but don't report
            lifetimeAppTxBytes = newTxBytes;
            lifetimeAppRxBytes = newRxBytes;
            return;
        }

        // For example, a baseline of 1000 sent and 5000 received, followed by readings of 1500 and
        // 7000, reports 2500 bytes.
        long txDiff = newTxBytes - lifetimeAppTxBytes;
        long rxDiff = newRxBytes - lifetimeAppRxBytes;

        lifetimeAppTxBytes = newTxBytes;
        lifetimeAppRxBytes = newRxBytes;

        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ApiClient.count(new String[]{
                TrackingStrings.DATA_COLLECTION.value(),
                TrackingStrings.DATA_USAGE.value(),
                dateString,
                Long.toString(txDiff + rxDiff)});
    }

    private static long getAppTxBytes() {
        return TrafficStats.getUidTxBytes(ContextUtils.getApplicationContext().getApplicationInfo().uid);
    }

    private static long getAppRxBytes() {
        return TrafficStats.getUidRxBytes(ContextUtils.getApplicationContext().getApplicationInfo().uid);
    }
}
