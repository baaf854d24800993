/*
 * Decides whether the native ad blocker runs by combining a stored user preference with a domain
 * whitelist that switches blocking off for listed hosts. The whitelist is kept in an in-memory
 * set, filled from a local database at startup and replaced by a server fetch when a day has
 * passed since the last one. onLoadUrl compares each URL's host against the set and flips native
 * blocking off or back, using an override flag to remember that blocking was turned off by the
 * whitelist and not by the user. initialize runs its setup once, first pushing the stored
 * preference to native code.
 */
package com.alrarel.browser.managers;

import android.net.Uri;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.ads.AdblockWhitelistRequest;
import com.alrarel.browser.database.adblock.AdblockDatabase;
import com.alrarel.browser.events.AdblockDisabledByWhitelistEvent;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.adblock.AdblockController;
import org.chromium.content_public.browser.LoadUrlParams;
import org.greenrobot.eventbus.EventBus;

public class AdBlockManager {
    private static final String TAG = AdBlockManager.class.getSimpleName();

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long WHITELIST_UPDATE_THRESHOLD_MS = 24 * 60 * 60 * 1000;


    /**
     * A concurrent set, because updateWhitelistBlocking writes it on the network thread while
     * lookups read it.
     */
    private static final Set<String> whitelistedDomainSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static final AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * True only while native blocking is off because of the whitelist, even though the stored
     * preference is on.
     */
    private static boolean adblockOverrideActive = false;

    public static void initialize() {
        // compareAndSet lets exactly one caller run the setup, even if several call at once.
        if (isInitialized.compareAndSet(false, true)) {
            nativeSetAdblockEnabled(AdBlockManager.isAdBlockEnabled());
            periodicallyUpdateWhitelist();
            // Both this database load and the server update replace the whole set, so whichever
            // finishes last decides its contents.
            initializeWhitelistAsync();
        }
    }

    public static boolean isAdBlockEnabled() {
        // Defaults to true when the preference has never been saved.
        return SharedPrefs.getBoolean("ad_blocker_enabled", true);
    }

    public static void setAdBlockEnabled(boolean enabled) {
        SharedPrefs.putBoolean("ad_blocker_enabled", enabled);
        // Clearing the flag makes the next whitelisted load start a new override, and the next
        // non-whitelisted load leaves the new setting alone.
        setAdblockOverrideActive(false);
        nativeSetAdblockEnabled(enabled);
    }

    public static void onLoadUrl(LoadUrlParams params) {
        AdBlockManager.onLoadUrl(params.getUrl());
    }

    public static void onLoadUrl(String url) {
        // With the preference off, blocking is already off, so the whitelist is ignored.
        if (isAdBlockEnabled()) {
            boolean isWhitelisted = AdBlockManager.shouldWhitelistUrl(url);
            // Loading a whitelisted host turns blocking off once; later whitelisted loads skip
            // this because the flag is set, and the first non-whitelisted load turns it back on.
            if (isWhitelisted && !isAdblockOverrideActive()) {
                setAdblockOverrideActive(true);
                nativeSetAdblockEnabled(false);
                notifyAdblockOverridden(url);
                Log.i(TAG, "Overriding adblock off for url " + url);
            } else if (!isWhitelisted && isAdblockOverrideActive()) {
                setAdblockOverrideActive(false);
                // The outer check means this always passes true here.
                nativeSetAdblockEnabled(isAdBlockEnabled());
                Log.i(TAG, "Restoring previous adblock setting for url " + url);
            }
        }
    }

    private static void notifyAdblockOverridden(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The host is non-null here, since shouldWhitelistUrl only matches a parsed, non-null
        // host.
        EventBus.getDefault().post(new AdblockDisabledByWhitelistEvent(host));
    }

    private static boolean isAdblockOverrideActive() {
        return adblockOverrideActive;
    }

    private static void setAdblockOverrideActive(boolean adblockOverrideActive) {
        AdBlockManager.adblockOverrideActive = adblockOverrideActive;
    }

    public static void initializeWhitelistAsync() {
        AdblockDatabase.getInstance(ContextUtils.getApplicationContext()).getWhitelistedDomains(new Continuation<Set<String>>() {
            @Override
            public void run(Set<String> domains) {
                whitelistedDomainSet.clear();
                whitelistedDomainSet.addAll(domains);
            }
        });
    }

    /**
     * Periodically updates the whitelist in background thread, but only if more than
     * {@link #WHITELIST_UPDATE_THRESHOLD_MS} have elapsed from the {@link #lastWhitelistUpdateTimestamp()}
     */
    public static void periodicallyUpdateWhitelist() {
        // With no update stored, the timestamp is 0, so the elapsed time is far over the threshold
        // and the first call fetches.
        if ((Clock.getInstance().getTime() - lastWhitelistUpdateTimestamp()) >= WHITELIST_UPDATE_THRESHOLD_MS) {
            updateWhitelist();
        }
    }

    /**
     * @return true if the url is whitelisted and should have its blocked ads disabled
     * false otherwise
     */
    public static boolean shouldWhitelistUrl(String urlString) {
        if (urlString == null) {
            return false;
        }

        Uri uri = Uri.parse(urlString);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        return whitelistedDomainSet.contains(host);
    }

    /**
    * @return Timestamp of the last whitelist update, 0 if never updated
    */
    public static long lastWhitelistUpdateTimestamp() {
        return SharedPrefs.getLong("last_adblock_whitelist_update", 0L);
    }

    /**
    * Sets the last whitelist update timestamp
    */
    private static void setLastWhitelistUpdateTimestamp(long timestamp) {
        SharedPrefs.putLong("last_adblock_whitelist_update", timestamp);
    }

    /**
     * Fetches the latest whitelist from the server, saves it to the database
     * and updates the in-memory whitelist. Schedules the call on the background thread.
     */
    public static void updateWhitelist() {
        // The fetch does network I/O, so it runs on the network thread, not the caller's.
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                updateWhitelistBlocking();
            }
        });
    }

    /**
     * Fetches the latest whitelist from the server, saves it to the database
     * and updates the in-memory whitelist. Blocks the calling thread.
     */
    public static void updateWhitelistBlocking() {
        AdblockWhitelistRequest request = new AdblockWhitelistRequest();
        String whitelist = request.execute();
        // The timestamp is left unchanged here, so the next periodicallyUpdateWhitelist call tries
        // again.
        if (whitelist == null) {
            Log.w(TAG, "Failed to update adblock whitelist");
        } else {
            // split drops trailing empty strings, but a blank line in the middle becomes an ""
            // entry.
            String[] whitelistedDomains = whitelist.split("\n");
            AdblockDatabase.getInstance(ContextUtils.getApplicationContext()).setWhitelistedDomains(whitelistedDomains);
            whitelistedDomainSet.clear();
            whitelistedDomainSet.addAll(Arrays.asList(whitelistedDomains));
            // The timestamp is saved only after the database and the set both hold the new list.
            setLastWhitelistUpdateTimestamp(Clock.getInstance().getTime());
        }
    }

    private static boolean nativeAdblockEnabled() { return AdblockController.isAdblockEnabled(); }
    private static void nativeSetAdblockEnabled(boolean enabled) { AdblockController.setAdblockEnabled(enabled); }
}
