package com.alrarel.browser.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvonix.apiclient.api.experiments.ExperimentDataRequest;
import com.ralvonix.apiclient.api.experiments.ExperimentMetaDataRequest;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.JSONUtils;
import com.alrarel.browser.constants.ExperimentNames;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.experiment.ExperimentDatabase;
import com.alrarel.browser.events.ExperimentDataUpdated;
import com.alrarel.browser.events.ExperimentMetaDataUpdated;
import com.alrarel.browser.models.experiments.Experiment;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.CollectionUtil;
import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentManager {
    private static final String TAG = ExperimentManager.class.getSimpleName();

    private static final String COUNTRY = "country";

    private static final String SHARED_PREFERENCES_NAMESPACE = "com.alrarel.browser:experiments";

    /**
     * One flag per metadata key, so a fetch for one experiment never blocks a fetch for another.
     */
    private static final ConcurrentHashMap<String, AtomicBoolean> updatingExperimentMetadata = new ConcurrentHashMap<>();

    /**
     * Metadata JSON strings keyed by experiment name. It is filled from the database at startup
     * and after each successful metadata fetch.
     */
    private static final ConcurrentHashMap<String, String> metadataCache = new ConcurrentHashMap<>();

    /**
     * Controls how frequently the experiments (and their metadata) are refetched.
     */
    private static final long EXPERIMENT_REFRESH_PERIOD_MS = 6 * 60 * 60 * 1000; // 6 hours

    /**
     * Experiments that have UI metadata associated with them
     */
    private static final List<String> EXPERIMENTS_WITH_METADATA = CollectionUtil.newArrayList(new String[]{
            "browser_history_reporting",
            "quicklink_folders"});

    /**
     * Opened on first use in private mode. Every variant and the "experiments_last_updated"
     * timestamp read here live in this file.
     */
    private static SharedPreferences sharedPrefsFile = null;

    private static SharedPreferences getSharedPrefsFile() {
        if (sharedPrefsFile == null) {
            sharedPrefsFile = ContextUtils
                    .getApplicationContext()
                    .getSharedPreferences(
                            SHARED_PREFERENCES_NAMESPACE,
                            Context.MODE_PRIVATE);
        }
        return sharedPrefsFile;
    }

    /**
     * Guarded by its own monitor. It is emptied after each notification, so every queued callback
     * runs at most once.
     */
    private static final List<ExperimentDataLoadedCallback> experimentDataLoadedCallbacks = new ArrayList<>();

    /**
     * If data is already loaded, the callback runs synchronously on the caller's thread. Otherwise
     * it runs later on a background thread.
     */
    public static void addExperimentDataLoadedCallback(ExperimentDataLoadedCallback cb) {
        if (hasLoadedExperimentsEver()) {
            // This has already been loaded, so we can satisfy the user's request immediately
            cb.onExperimentDataLoaded();
        } else {
            // We don't have the experiments yet, so we'll have to call back when we finish updating them
            boolean added;
            synchronized (experimentDataLoadedCallbacks) {
                added = !hasLoadedExperimentsEver();
                if (added) {
                    experimentDataLoadedCallbacks.add(cb);
                }
            }
            if (!added) {
                cb.onExperimentDataLoaded();
            }
        }
    }

    /**
     * One failing callback is logged so that the rest still run. Callbacks run while the list lock
     * is held.
     */
    private static void notifyExperimentDataLoadedCallbacks() {
        synchronized (experimentDataLoadedCallbacks) {
            for (ExperimentDataLoadedCallback cb : experimentDataLoadedCallbacks) {
                try {
                    cb.onExperimentDataLoaded();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            experimentDataLoadedCallbacks.clear();
        }
    }

    /**
     * For example, "quicklink_folders" is stored under "experiment:quicklink_folders".
     */
    private static String getSharedPrefsKey(String experimentKey) {
        return "experiment:" + experimentKey;
    }

    public static int getExperimentVariant(String experiment) {
        return getExperimentVariant(experiment, true);
    }

    /**
     * Given an experiment name, returns the variant.
     * @param experiment
     * @param trackExposureImmediately whether this check should be tracked immediately as an exposure
     * @return the variant integer, and 0 if you're in the control group (or we haven't fetched experiment data)
     */
    public static int getExperimentVariant(String experiment, boolean trackExposureImmediately) {
        // A check made before any load is counted. The assert only fires when assertions are
        // enabled, and the lookup still continues.
        if (!hasLoadedExperimentsEver()) {
            // This is bad - this means that the experiment data has not loaded, so it's possible we're actually in an experimental group
            // but we've not downloaded the server data yet (Possible that the server is broken)
            CounterClient.count(TrackingStrings.EXPERIMENT_CHECKED_BEFORE_LOAD.value(), experiment);
            assert false : "(DEBUG ASSERT) experiment data has not loaded - most likely you can't reach your experiment server";
        }
        int variant = 0;
        String fullKey = getSharedPrefsKey(experiment);
        // The -1 default marks a missing entry. Any negative stored value is treated as a miss and
        // reported as variant 0.
        int storedVariant = getSharedPrefsFile().getInt(fullKey, -1);
        if (storedVariant < 0) {
            CounterClient.count(TrackingStrings.EXPERIMENT_CACHE_MISS.value(), experiment);
        } else {
            variant = storedVariant;
        }
        // The exposure sent is the returned variant, including the fallback 0.
        if (trackExposureImmediately) {
            ApiClient.getInstance().trackExperimentVariant(ContextUtils.getApplicationContext(), experiment, variant);
        }
        return variant;
    }

    /**
     * Given an experiment name, returns the experiment metadata which is used by the UI
     * @param experiment
     * @return the appropriate metadata
     */
    public static JSONObject getUiExperimentMetadata(String experiment) {
        // A missing entry and a badly formatted entry both give a new empty object, never null.
        String metaItem = metadataCache.get(experiment);
        JSONObject thisObject;
        if (metaItem == null) {
            return new JSONObject();
        } else {
            try {
                thisObject = new JSONObject(metaItem);
            } catch (JSONException e) {
                // server messed up.. return empty structure anyway
                CounterClient.count(TrackingStrings.BADLY_FORMATTED_METADATA.value(), experiment);
                thisObject = new JSONObject();
            }
        }
        return thisObject;
    }

    /**
     * Called on application start.  Ensures the app has experiments loaded when it begins.
     * onComplete will be run after experiments have been loaded.
     */
    public static void initForApplicationStart(final Runnable onComplete) {
        // On first launch onComplete waits for the download attempt, whether it succeeds or fails.
        // Otherwise the refresh runs in the background and onComplete waits only for the database
        // read.
        if (!ExperimentManager.hasLoadedExperimentsEver()) {
            CounterClient.count(TrackingStrings.EXPERIMENT_MANAGER_INIT, TrackingStrings.INITIAL_DOWNLOAD);
            // This is the first time the app is installed, so we need to grab the experiments right away
            updateExperimentVariants(new Runnable() {
                @Override
                public void run() { initForApplicationStartPart2(onComplete); }
            });
        } else {
            CounterClient.count(TrackingStrings.EXPERIMENT_MANAGER_INIT, TrackingStrings.NO_DOWNLOAD_NEEDED);
            // This is a pretty regular application start, so we can fire these off in a bg thread and wait for the responses later
            ExperimentManager.updateExperimentVariantsIfStale(); // we can be a little lackadaisical with these requests
            initForApplicationStartPart2(onComplete);
        }
    }

    /**
     * Fills metadataCache from the database before onComplete, so UI lookups made in onComplete
     * see stored metadata.
     */
    private static void initForApplicationStartPart2(final Runnable onComplete) {
        // Post whatever we have, whether it's been updated or not.
        ExperimentDatabase.getInstance().getExperiments(new Continuation<List<Experiment>>() {
            @Override
            public void run(List<Experiment> experiments) {
                for (Experiment exp : experiments) {
                    if (exp.hasMetadata()) {
                        metadataCache.put(exp.getName(), exp.getMetadata().toString());
                    }
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * @return whether or not the experiments have been updated recently
     */
    public static boolean hasUpdatedExperimentsRecently() {
        // A missing timestamp reads as 0, which always counts as stale.
        long lastUpdated = getSharedPrefsFile().getLong("experiments_last_updated", 0);
        return (Clock.getInstance().getTime() - lastUpdated) < EXPERIMENT_REFRESH_PERIOD_MS;
    }

    /**
     * @return true if we have ever loaded experiments
     */
    public static boolean hasLoadedExperimentsEver() {
        // Clearing this file removes the timestamp, which makes this return false again.
        long lastUpdated = getSharedPrefsFile().getLong("experiments_last_updated", 0);
        return lastUpdated > 0;
    }

    @SuppressLint("CommitPrefEdits")
    public static void doSharedPrefsMigration(Map<String, Integer> experimentVariants) {
        CounterClient.count(TrackingStrings.EXPERIMENT_MANAGER_INIT, TrackingStrings.SHARED_PREFS_MIGRATION);
        final long lastUpdated = SharedPrefs.getLong("experiments_last_updated", 0);
        if (lastUpdated > 0) {
            SharedPreferences.Editor editor = getSharedPrefsFile().edit();
            editor.putLong("experiments_last_updated", lastUpdated);
            for (Map.Entry<String, Integer> entry : experimentVariants.entrySet()) {
                editor.putInt(getSharedPrefsKey(entry.getKey()), entry.getValue());
            }
            editor.commit();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void undoSharedPrefsMigration() {
        SharedPreferences.Editor editor = getSharedPrefsFile().edit();
        editor.clear();
        editor.commit();
    }

    /**
     * @return whether we have current UI experiment metadata
     */
    public static boolean hasUpdatedExperimentMetadataRecently(String experiment) {
        // Metadata timestamps live in the general SharedPrefs, not in this class's file. Clearing
        // the experiment file does not reset them.
        long lastUpdated = SharedPrefs.getLong("experiments_last_updated:" + experiment, 0);
        return (Clock.getInstance().getTime() - lastUpdated) < EXPERIMENT_REFRESH_PERIOD_MS;
    }

    private static void setLastMetadataUpdateTimestamp(String experiment, long timestamp) {
        SharedPrefs.putLong("experiments_last_updated:" + experiment, timestamp);
    }

    /**
     * Updates all experiment metadata
     */
    public static void updateExperimentMetadataPeriodically() {
        for(final String key : EXPERIMENTS_WITH_METADATA) {
            updateExperimentMetadataPeriodically(key);
        }
    }

    /**
     * Updates a particular experiments metadata if it is stale
     */
    public static void updateExperimentMetadataPeriodically(String key) {
        if (!hasUpdatedExperimentMetadataRecently(key)) {
            updateExperimentMetadata(key);
        }
    }

    /**
     * Triggers an update for the metadata of an experiment asynchronously. Will post an EventBus message
     * once the fetch is done.
     */
    public static void updateExperimentMetadata(final String key) {
        // Technically we should only call this once our access tokens have been initialized - could this be called before then?
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                // Uses the stale check, so fresh metadata is not refetched. The force variant
                // bypasses it.
                updateExperimentMetadataBlockingIfStale(key);
            }
        });
    }

    /**
     * Updates experiment data, and runs onComplete once the update attempt has finished (successful or not)
     */
    public static void updateExperimentVariants(final Runnable onComplete) {
        // Technically we should only call this once our access tokens have been initialized - could this be called before then?
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                updateExperimentVariantsBlocking();
                // Runs on the network thread after either success or failure.
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Updates the experiment variants in the background if they are stale
     */
    public static void updateExperimentVariantsIfStale() {
        // Checked here so no work is posted when data is fresh. It is checked again on the network
        // thread in case another update finished in between.
        if (!hasUpdatedExperimentsRecently()) {
            ThreadManager.runOnNetworkThread(new Runnable() {
                @Override
                public void run() {
                    updateExperimentVariantsBlockingIfStale();
                }
            });
        }
    }

    /**
     * Updates the experiments IF they haven't been updated recently, blocking
     * @return success or failure
     */
    public static boolean updateExperimentVariantsBlockingIfStale() {
        if (!hasUpdatedExperimentsRecently()) {
            CounterClient.count(TrackingStrings.EXPERIMENT_VARIANT_REFRESH);
            return updateExperimentVariantsBlocking();
        }
        // Fresh data counts as success.
        return true;
    }

    /**
     * Updates the experiments, blocking the current thread, and returns once they've been updated and saved
     */
    public static synchronized boolean updateExperimentVariantsBlocking() {
        ExperimentDataRequest request = ApiClient.doUnauthenticatedRequest(new ExperimentDataRequest());
        if (request == null) {
            // call has failed - timeout?
            return false;
        }
        ExperimentDataRequest.ExperimentDataResponse exp = request.getResponse();
        if (!exp.isSuccessful()) {
            Log.w(TAG, "Failed to update experiment data");
            if (exp.hasError()) {
                Log.w(TAG, "Error loading experiment data: " + exp.getError().getMessage());
            }
            return false;
        } else {
            storeExperimentData(exp.getExperimentData());

            // The pre-login country code is taken from this response as a side-effect of this request;
            // this is the only place that this is done.
            String countryCode = exp.getResponseDataItem(String.class, COUNTRY, "");
            LocaleHelper.setPreLoginIPCountry(countryCode);

            return true;
        }
    }

    public static void updateExperimentMetadataBlockingIfStale() {
        for(final String key : EXPERIMENTS_WITH_METADATA) {
            updateExperimentMetadataBlockingIfStale(key);
        }
    }

    public static void forceUpdateExperimentMetadataBlocking() {
        for(final String key : EXPERIMENTS_WITH_METADATA) {
            forceUpdateExperimentMetadataBlocking(key);
        }
    }

    public static boolean updateExperimentMetadataBlockingIfStale(final String key) {
        return updateExperimentMetadataBlockingImpl(key, false);
    }

    public static boolean forceUpdateExperimentMetadataBlocking(String key) {
        return updateExperimentMetadataBlockingImpl(key, true);
    }

    private static boolean updateExperimentMetadataBlockingImpl(final String key, boolean force) {

        // putIfAbsent makes every caller share one flag per key, so the compareAndSet below acts
        // as a per-key lock.
        updatingExperimentMetadata.putIfAbsent(key, new AtomicBoolean(false));

        // A concurrent caller for the same key gets false immediately. This is the only path that
        // returns false.
        if (!updatingExperimentMetadata.get(key).compareAndSet(false, true)) {
            return false;
        }

        try {
            // Checked after taking the flag, so a fetch that just completed is seen.
            if (!force && hasUpdatedExperimentMetadataRecently(key)) {
                return true;
            }

            ExperimentMetaDataRequest.ExperimentMetaDataResponse exp =
                    ApiClient.doUnauthenticatedRequest(new ExperimentMetaDataRequest(key)).getResponse();
            if (!exp.isSuccessful()) {
                Log.w(TAG, "Failed to update experiment metadata (" + key + ")");
                if (exp.hasError()) {
                    Log.w(TAG, "Error loading experiment metadata (" + key + "): " + exp.getError().getMessage());
                }
                // Failure returns true but leaves the timestamp untouched, so the next periodic
                // call retries.
                return true;
            } else {
                Map metaData = exp.getMetaData();
                // Null or empty metadata keeps the cached and stored values. The timestamp below
                // is still set, which postpones the next fetch for a full period.
                if (metaData != null && !metaData.isEmpty()) {
                    JSONObject metaDataJson = JSONUtils.mapToJSON(metaData);
                    ExperimentDatabase.getInstance().setExperimentMetadata(key, metaDataJson, null);

                    // save it so we can reference it quickly
                    metadataCache.put(key, metaDataJson.toString());

                    // Tell any listeners that we updated the metadata for the experiment
                    EventBus.getDefault().post(new ExperimentMetaDataUpdated(key));
                }
                setLastMetadataUpdateTimestamp(key, Clock.getInstance().getTime());
                return true;
            }
        } catch (Throwable e) {
            // Any failure is swallowed and the attempt is still reported as finished
            return true;
        } finally {
            // Released in finally, so an exception or early return never leaves the key locked.
            updatingExperimentMetadata.get(key).set(false);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void storeExperimentData(final ExperimentData experimentData) {
        if (experimentData != null) {
            synchronized (ExperimentManager.class) {
                // save it as key/values to a sharedprefs object under the context manager
                SharedPreferences.Editor editor = getSharedPrefsFile().edit();
                // wipe old state first
                editor.clear();

                // this is the current set of experiment names
                Set<String> allExperimentNames = ExperimentNames.getAllExperiments();

                for (Map.Entry<String, Integer> entry : experimentData.getExperimentData().entrySet()) {
                    String key = entry.getKey();
                    editor.putInt(getSharedPrefsKey(key), entry.getValue());
                    allExperimentNames.remove(key);
                }

                // any remaining experiments do not have this value
                for (String remainingKey : allExperimentNames) {
                    editor.putInt(getSharedPrefsKey(remainingKey), 0);
                }

                // Written in the same commit as the variants, so "loaded" never becomes true
                // without them.
                editor.putLong("experiments_last_updated", Clock.getInstance().getTime());
                editor.commit();
            }

            // Send an event, telling the world we're done updating
            EventBus.getDefault().post(new ExperimentDataUpdated());

            // fire off anything that needs to happen when the experiment data is loaded
            ThreadManager.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    notifyExperimentDataLoadedCallbacks();
                }
            });

            int numExperiments = experimentData.isEmpty() ? 0 : experimentData.getExperimentData().size();
            Log.i(TAG, "Updated information for " + numExperiments + " experiments");
        }
    }

    public interface ExperimentDataLoadedCallback {
        void onExperimentDataLoaded();
    }
}
