/*
 * Keeps a local database of CPI ads filled from the server and serves eligible ads to the home
 * page and the app wall. A lazily created singleton holds the CpiAdDatabase.
 * requestCpiListFromServerBlocking replaces the stored ads with the server list, and the static
 * cpiListIsRefreshing flag lets only one refresh run at a time. The two readers run on a
 * background thread, keep stored ads whose placement matches and whose app is not installed, and
 * then call checkAndRefreshDirectCpiAds, which starts a network refresh when the table is empty or
 * the last update is over an hour old.
 */
package com.alrarel.browser.ads.networks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alrarel.browser.api.ads.CpiListRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.cpiad.CpiAdDatabase;
import com.alrarel.browser.helpers.CpiListHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.ads.CpiAd;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DirectNetwork {
    /**
     * Each constant holds the placement string stored on a CpiAd, and toString returns it so
     * matching compares that string.
     */
    private enum DirectAdPlacement {
        DIRECT_CPI_BANNER("banner"),
        DIRECT_CPI_HOMESCREEN("homepage"),
        DIRECT_CPI_APPWALL("appwall");

        private String value;

        DirectAdPlacement(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private CpiAdDatabase cpiAdDatabase;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DirectNetwork instance = null;
    
    /**
     * 3,600,000 ms, compared with the time since the last successful list update.
     */
    private static final long MIN_CPI_LIST_REFRESH_INTERVAL = 1000 * 60 * 60; // 1 hour
    /**
     * compareAndSet raises it when a refresh starts, and each branch after the request sets it
     * back to false.
     */
    private static final AtomicBoolean cpiListIsRefreshing = new AtomicBoolean(false);

    private static boolean isDebugModeToggled = false;

    /**
     * Always passes create true, so get() on the returned Optional has a value.
     */
    public static DirectNetwork getInstance(Context context) {
        return getInstance(context, true).get();
    }

    /**
     * With create false it never builds the singleton and returns an empty Optional if none exists
     * yet.
     */
    public static Optional<DirectNetwork> getInstance(Context context, boolean create) {
        if (instance == null && create) {
            synchronized (DirectNetwork.class) {
                // Second check under the lock: two threads that both saw null before locking still
                // build only one instance.
                if (instance == null) {
                    instance = new DirectNetwork(context.getApplicationContext());
                }
            }
        }

        return Optional.ofNullable(instance);
    }

    private DirectNetwork(Context context) {
        cpiAdDatabase = CpiAdDatabase.getInstance(context);
    }

    /**
     * Returns at once; the blocking refresh runs on the network thread.
     */
    public void requestCpiListFromServer(final Context context) {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                requestCpiListFromServerBlocking(context);
            }
        });
    }

    public void requestCpiListFromServerBlocking(final Context context) {
        if (context == null || !RegistrationHelper.isRegistered()) {
            return;
        }

        // A concurrent caller that loses the compareAndSet returns without requesting; the winner
        // resets the flag.
        if (!cpiListIsRefreshing.compareAndSet(false, true)) {
            return;
        }

        CounterClient.count(TrackingStrings.DIRECT_CPI, TrackingStrings.CPI_LIST_REQUESTED);

        CpiListRequest cpiListRequest = new CpiListRequest();
        cpiListRequest = ApiClient.doRequest(cpiListRequest);
        CpiListRequest.CpiListResponse cpiResponse = cpiListRequest.getResponse();

        // A null or unsuccessful response counts a failure and leaves stored ads and the update
        // time unchanged.
        if (cpiResponse != null && cpiResponse.isSuccessful()) {
            CounterClient.count(TrackingStrings.DIRECT_CPI, TrackingStrings.CPI_LIST_REQUEST_SUCCESS);

            List<CpiAd> cpiAds = cpiResponse.getCpiAdList();

            // A null list keeps the old ads and the old timestamp; a non-null empty list instead
            // clears the database.
            if (cpiAds == null) {
                CounterClient.count(TrackingStrings.DIRECT_CPI, TrackingStrings.CPI_LIST_REQUEST_EMPTY);
                cpiListIsRefreshing.set(false);
                return;
            }

            // Clear and then record, so the table holds exactly the new list; the timestamp is
            // written only after both.
            cpiAdDatabase.clearCpiAdDatabase();
            cpiAdDatabase.recordCpiAdRecords(cpiAds);

            PreferencesManager.setDirectCPIListLastUpdatedAt(System.currentTimeMillis());
            cpiListIsRefreshing.set(false);
        }
        else {
            CounterClient.count(TrackingStrings.DIRECT_CPI, TrackingStrings.CPI_LIST_REQUEST_FAILED);
            cpiListIsRefreshing.set(false);
        }
    }

    /**
     * Result keeps database order and may be empty; matching ads whose package is installed are
     * counted as hidden impressions instead of returned.
     */
    private List<CpiAd> requestEligibleCpiAdsFromDatabase(final Context context, final DirectAdPlacement requestedPlacement) {
        List<CpiAd> cpiAds = cpiAdDatabase.getCpiAdRecords();
        List<CpiAd> result = new ArrayList<>();

        for (CpiAd cpiAd : cpiAds) {
            if (isApplicableForPlacement(cpiAd, requestedPlacement)) {
                String appPackageID = cpiAd.getPackageID();
                if (!CpiListHelper.isAppInstalled(context, appPackageID)) {
                    result.add(cpiAd);
                } else {
                    CpiListHelper.countImpressionHidden(requestedPlacement.toString(), appPackageID);
                }
            }
        }

        return result;
    }

    private boolean isApplicableForPlacement (CpiAd cpiAd, final DirectAdPlacement requestedPlacement) {
        return isSamePlacement(requestedPlacement, cpiAd.getPlacement());
    }

    /**
     * Exact, case-sensitive comparison; a null placement on the ad never matches.
     */
    private boolean isSamePlacement(final DirectAdPlacement requestedPlacement, final String cpiAdPlacement) {
        return requestedPlacement.toString().equals(cpiAdPlacement);
    }

    public void getNextHomePageDirectCpiAd(final Context context, final Continuation<Optional<CpiAd>> continuation) {
        // Captured on the caller's thread so the result is delivered back there; the caller needs
        // a Looper, such as the main thread.
        final Looper continuationLooper = Looper.myLooper();

        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                Optional<CpiAd> cpiAd = Optional.empty();

                List<CpiAd> cpiAds = requestEligibleCpiAdsFromDatabase(context, DirectAdPlacement.DIRECT_CPI_HOMESCREEN);
                if (!cpiAds.isEmpty()) {
                    int index = PreferencesManager.getDirectCpiHomescreenLastShownIndex();
                    // Round-robin: with a stored index of 2 and 3 eligible ads, ++index gives 3, 3
                    // % 3 = 0, so the first ad shows and 0 is stored. If the list shrank, 5 with 2
                    // ads gives 6 % 2 = 0.
                    int i = ++index % cpiAds.size();
                    cpiAd = Optional.of(cpiAds.get(i));
                    PreferencesManager.setDirectCpiHomescreenLastShownIndex(i);
                }

                final Optional<CpiAd> finalCpiAd = cpiAd;
                // Posted before the refresh check, so the caller gets its ad without waiting for
                // the database count.
                new Handler(continuationLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        continuation.run(finalCpiAd);
                    }
                });

                checkAndRefreshDirectCpiAds(context);
            }
        });
    }

    private void checkAndRefreshDirectCpiAds(final Context context) {
        // Looks the database up again through getInstance rather than using the field.
        CpiAdDatabase cpiAdDatabase = CpiAdDatabase.getInstance(context);

        int cpiAdRecordsSize = cpiAdDatabase.getCpiAdRecords().size();
        long lastUpdatedAt = PreferencesManager.getDirectCPIListLastUpdatedAt();
        long currentTime = System.currentTimeMillis();

        // Example: last updated 90 minutes ago gives 5,400,000 ms > 3,600,000 ms, so a refresh is
        // requested.
        if (cpiAdRecordsSize == 0 || (currentTime - lastUpdatedAt) > MIN_CPI_LIST_REFRESH_INTERVAL) {
            requestCpiListFromServer(context);
        }
    }

    /**
     * Unlike the home-page method, the continuation here runs directly on the background thread,
     * not on the caller's thread.
     */
    public void getAppWallCPIAds(final Context context, final Continuation<List<CpiAd>> continuation) {
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                List<CpiAd> cpiAds = requestEligibleCpiAdsFromDatabase(context, DirectAdPlacement.DIRECT_CPI_APPWALL);
                continuation.run(cpiAds);
                checkAndRefreshDirectCpiAds(context);
            }
        });
    }

    /**
     * Static flag shared across callers, set and read only through these two methods.
     */
    public static void setDebugModeToggled(boolean isToggled) {
        isDebugModeToggled = isToggled;
    }
    public static boolean isDebugModeToggled() {
        return isDebugModeToggled;
    }
}
