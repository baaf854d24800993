/*
 * Records usage counters as key lists in a local CounterDatabase and later uploads them to the
 * server in batches. Callers use count or countAddTimestamp to queue a Counter. flushCounters
 * drains the queue 50 at a time and deletes each batch only after the server accepts it. A static
 * AtomicBoolean lets one flush run at a time across threads. A stored timestamp limits device and
 * locale counting to once per 24 hours.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.models.DeviceInfo;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.api.batch.BatchCounterRequest;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.database.batch.CounterDatabase;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.DeviceUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance is one queued counter: its key strings plus an id set through setId.
 */
public class Counter {

    private static final String TAG = Counter.class.getSimpleName();
    /**
     * countAddTimestamp pads or truncates to this many keys and uses the last slot for a
     * timestamp.
     */
    public static final int MAX_KEYS = 6;
    /**
     * Set while a flush runs. Each return path of flushCounters clears it so a later flush can
     * start.
     */
    private static final AtomicBoolean currentlyRefreshing = new AtomicBoolean(false);
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long DEVICE_INFO_STALENESS = 24 * 60 * 60 * 1000;

    /**
     * Maximum number of counters read and sent per request in flushCounters.
     */
    private static final int COUNTER_BATCH_LIMIT = 50;

    private String _Id;
    private String[] keys;

    public Counter(String... keys) {
        this.keys = keys;
    }

    public void setId(String id) {
        this._Id = id;
    }

    public String getId() {
        return _Id;
    }

    /**
     * Returns null rather than throwing when i is at or past the key count, for example getKey(3)
     * on a two-key counter.
     */
    public String getKey(int i) {
        if (i >= this.keys.length) {
            return null;
        }
        return this.keys[i];
    }

    public int getKeyCount() {
        return this.keys.length;
    }

    /**
     * Counts only if at least a day has passed since the stored last-count time. The new time is
     * saved only after both counts are queued.
     */
    public static void periodicallyCountDeviceInfo(Context context) {
        long now = Clock.getInstance().getTime();
        long timeSinceLastCount = now - getLastDeviceInfoCount(context);
        if (timeSinceLastCount >= DEVICE_INFO_STALENESS) {
            countDeviceInfo(context);
            setLastDeviceInfoCount(context, Clock.getInstance().getTime());
        }
    }

    private static long getLastDeviceInfoCount(Context context) {
        return PrefsUtil.getLong(context, "com.ralvonix.ewallet.sdk.LAST_DEVICE_INFO_COUNTER");
    }

    private static void setLastDeviceInfoCount(Context context, long time) {
        PrefsUtil.putLong(context, "com.ralvonix.ewallet.sdk.LAST_DEVICE_INFO_COUNTER", time);
    }

    /**
     * Queues two counters under EWALLET. The DEVICE_INFO counter holds OS release, device,
     * manufacturer and operator name. The LOCALE_INFO counter holds the default locale string,
     * country and language.
     */
    public static void countDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        count(context, UiEvent.EWALLET.key(), UiEvent.DEVICE_INFO.key(), deviceInfo.getVersionRelease(), deviceInfo.getDevice(), deviceInfo.getManufacturer(), deviceInfo.getOperatorName());
        count(context, UiEvent.EWALLET.key(), UiEvent.LOCALE_INFO.key(), Locale.getDefault().toString(), Locale.getDefault().getCountry(), Locale.getDefault().getLanguage());
    }

    @Keep
    public static void count(Context context, UiEvent... enums) {
        count(context, UiEvent.keysOf(enums));
    }

    /**
     * Logs the keys, then hands a new Counter to the database to save asynchronously. Nothing
     * reaches the server until a flush.
     */
    @Keep
    public static void count(Context context, String... keys) {
        Log.d(TAG, "Count: " + Arrays.toString(keys));
        CounterDatabase db = CounterDatabase.getInstance(context);
        db.saveCounterAsync(new Counter(keys));
    }

    private static String[] resolveResourceArray(Context context, int ...resourceIds) {
        String[] keys = new String[resourceIds.length];
        for (int i = 0; i < resourceIds.length; i++) {
            keys[i] = context.getString(resourceIds[i]);
        }
        return keys;
    }

    /**
     * Starts a new thread for CounterFlushTask and returns at once.
     */
    @Keep
    public static void flushCountersAsync(final Context context) {
        new Thread(new CounterFlushTask(context)).start();
    }

    /**
     * Sends each batch with the synchronous doRequest form and reads its response directly, so the
     * calling thread waits for every batch.
     */
    public static void flushCounters(Context context) {
        // If another thread already holds the flag, this call returns without flushing and leaves
        // the work to the running flush.
        if (!currentlyRefreshing.compareAndSet(false, true)) {
            return;
        }
        JanaApiClient client = ApiClientProvider.getClient(context);
        // Without a client nothing can be sent, so the flag is released and the counters stay
        // queued.
        if (client == null) {
            currentlyRefreshing.set(false);
            return;
        }
        CounterDatabase counterDatabase = CounterDatabase.getInstance(context);
        while (true) {
            // Reads up to 50 stored counters. The loop ends once this comes back empty.
            List<Counter> counters = counterDatabase.getCounters(COUNTER_BATCH_LIMIT);
            if (counters.size() == 0) {
                break;
            }
            BatchCounterRequest request = new BatchCounterRequest(SessionHelper.getSessionToken(context), LocaleHelper.getCountry(context), DeviceUtil.getInstallId(context), SessionHelper.getHostAppId(context), counters);
            BatchCounterRequest.BatchCounterResponse o = (BatchCounterRequest.BatchCounterResponse) client.doRequest(request).getResponse();
            // A null or unsuccessful response stops the whole flush and keeps this batch and the
            // rest in the database for a later attempt.
            if (o == null || !o.isSuccessful()) {
                Log.w(TAG, "Batch failed, leaving counters in queue");
                currentlyRefreshing.set(false);
                return;
            } else {
                // Deleting only after a successful post means the next pass reads the following
                // batch instead of the same one again.
                counterDatabase.deleteCounters(counters);
                Log.i(TAG, "Batch posted " + counters.size() + " counters");
            }
        }
        currentlyRefreshing.set(false);
    }

    @Keep
    public static void countAddTimestamp(Context context, UiEvent... enums) {
        countAddTimestamp(context, UiEvent.keysOf(enums));
    }

    @Keep
    public static void countAddTimestamp(Context context, String... keys) {
        // Builds a fixed six-slot key array. Given keys fill the front, empty strings pad the
        // middle, and the last slot gets the current time, so ("a","b") becomes
        // ("a","b","","","",now). With six or more keys no timestamp is added and keys past the
        // sixth are dropped.
        int keyCount = keys.length;
        String[] copy = new String[MAX_KEYS];
        for (int i = 0; i < copy.length; i++) {
            if (i < keyCount) {
                copy[i] = keys[i];
            } else {
                copy[i] = (i == MAX_KEYS - 1) ? String.valueOf(Clock.getInstance().getTime()) : "";
            }
        }

        count(context, copy);
    }
}
