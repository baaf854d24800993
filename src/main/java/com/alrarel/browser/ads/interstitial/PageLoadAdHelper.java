/*
 * Decides when page-load interstitial ads may show, using a page counter and a cooldown clock kept
 * in preferences. incrementPageLoadCounters counts pages, getRemainingPageLoads and
 * showPageLoadAdInterstitials compare that count with the configured spacing, and
 * getPageLoadAdLocationToShow also requires a finished cooldown and a logged-in user. Cooldown
 * time in seconds is a stored total plus the time since the timer start; onPause folds the running
 * span into the total and onResume restarts the timer. onAdShown resets the clock after an ad, and
 * debug toasts can show the count and the cooldown left.
 */
package com.alrarel.browser.ads.interstitial;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alrarel.browser.ads.AdLocation;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class PageLoadAdHelper {
    private static final String TAG = PageLoadAdHelper.class.getSimpleName();

    // Display Interstitial Debug Info in Toast
    private static boolean displayDebugInfo = false;

    public static void setDisplayInterstitialDebugInfo(boolean enabled) {
        displayDebugInfo = enabled;
    }

    public static void displayDebugToast(String msg) {
        Log.d(TAG, msg);

        // The message is always logged, but a toast appears only while displayDebugInfo is on.
        if (displayDebugInfo) {
            Toast.makeText(ContextUtils.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void displayDebugPageCounter(Integer pageCount) {
        Log.d(TAG, "PageLoadAdHelper page load count: " + pageCount);

        if (displayDebugInfo) {
            long cooldownRemaining = PageLoadAdHelper.getCoolDownTimeRemaining();
            // formatElapsedTime takes seconds, the cooldown's unit; for example, 7 pages with 90
            // seconds left shows "7 01:30".
            String msg = "" + pageCount.toString() + " " + DateUtils.formatElapsedTime(cooldownRemaining);
            Toast toast = Toast.makeText(ContextUtils.getApplicationContext(), msg, Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);

            // Green means both gates are open, with the cooldown finished and no page loads
            // remaining; red means at least one is still closed.
            if (isCoolDownComplete() && getRemainingPageLoads() <= 0) {
                toast.getView().getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
            } else {
                toast.getView().getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            }

            toast.show();
        }
    }

    public static int getRemainingPageLoads() {
        int pagesBetweenInterstitialAds = AdConfigurationManager.getPagesBetweenInterstitialAds();
        int pagesSinceInterstitialAd = PreferencesManager.getPagesSinceInterstitialAd();

        // For example, a spacing of 5 with 3 pages since the last ad leaves 2; 7 pages leave 0,
        // because the result is clamped at zero.
        int remaining = Math.max(0, pagesBetweenInterstitialAds - pagesSinceInterstitialAd);

        return remaining;
    }

    public static Optional<AdLocation> getPageLoadAdLocationToShow() {
        boolean isCooldownCompleted = isCoolDownComplete();
        // An ad location is returned only when the cooldown is done, the user is logged in and no
        // page loads remain; otherwise the result is empty.
        return isCooldownCompleted && RegistrationHelper.isLoggedIn() ?
                (getRemainingPageLoads() > 0 ? Optional.empty() : Optional.of(AdLocation.PAGE_LOAD_INTERSTIAL_AD)) : Optional.empty();
    }

    public static void pausePageLoadCounters(int pagesToPause) {
        int pagesSinceInterstitialAd = PreferencesManager.getPagesSinceInterstitialAd();
        // Subtracting can push the stored count below zero, which raises the remaining loads;
        // spacing 5, count 2 and a pause of 3 give -1, so 6 remain.
        PreferencesManager.setPagesSinceInterstitialAd(pagesSinceInterstitialAd - pagesToPause);
    }

    public static boolean showPageLoadAdInterstitials() {
        boolean shouldShow = true;
        int cacheExpVariant = ExperimentManager.getExperimentVariant("browser_interstitial_caching_v2");
        int pageloadsBefore = AdConfigurationManager.getPageloadsBefore();
        int pagesBetweenInterstitialAds = AdConfigurationManager.getPagesBetweenInterstitialAds();

        // Without the caching variant, a configured pageloadsBefore or a nonzero spacing, the only
        // test is whether the spacing is positive.
        if(cacheExpVariant == 0 ||
                pageloadsBefore == -1 ||
                pagesBetweenInterstitialAds == 0) {
            if(pagesBetweenInterstitialAds <= 0) {
                shouldShow = false;
            }
        } else {
            int pagesSinceInterstitialAd = PreferencesManager.getPagesSinceInterstitialAd();
            // Otherwise the result is true only when count mod spacing plus pageloadsBefore equals
            // the spacing: spacing 5, pageloadsBefore 2 and count 8 give 3 + 2 = 5, true, while
            // count 4 gives 6, false.
            int modPages = pagesSinceInterstitialAd % pagesBetweenInterstitialAds;

            shouldShow = modPages + pageloadsBefore == pagesBetweenInterstitialAds;
        }

        return shouldShow;
    }

    public static void incrementPageLoadCounters() {
        int pagesSinceInterstitialAd = PreferencesManager.getPagesSinceInterstitialAd();
        pagesSinceInterstitialAd++;
        PreferencesManager.setPagesSinceInterstitialAd(pagesSinceInterstitialAd);

        displayDebugPageCounter(pagesSinceInterstitialAd);
    }

    public static void onAdShown(AdLocation location) {
        int pagesSinceAd = PreferencesManager.getPagesSinceInterstitialAd();
        long lastRecordedTime = PreferencesManager.getTimeSincePageLoadAdRecorded();
        long timerStartedAt = PreferencesManager.getPageLoadCoolDownTimerStartedAt();
        long currentTime = System.currentTimeMillis() / 1000;
        // Uses the same sum as getTimeSinceLastPageLoadAd and records it with the page count
        // before anything is reset.
        long totalTimeSinceAd = lastRecordedTime + (currentTime - timerStartedAt);

        CounterClient.count(
                TrackingStrings.PAGELOAD_AD_SHOW_DETAILS.value(),
                Integer.toString(pagesSinceAd),
                Long.toString(totalTimeSinceAd)
        );

        // Only a page-load ad resets the page count, but any location restarts the cooldown below.
        if (AdLocation.PAGE_LOAD_INTERSTIAL_AD.equals(location)) {
            PreferencesManager.setPagesSinceInterstitialAd(0);
        }
        // Restarting the timer at now and zeroing the stored total brings the time since the last
        // ad back to zero.
        PreferencesManager.setPageLoadCoolDownTimerStartedAt(currentTime);
        PreferencesManager.setTimeSincePageLoadAdRecorded(0L);
    }

    private static boolean isCoolDownComplete() {
        long timeSinceLastAd = getTimeSinceLastPageLoadAd();
        // The cooldown is compared in seconds, matching the division of currentTimeMillis by 1000.
        return timeSinceLastAd >= AdConfigurationManager.getInterstitialCooldown();
    }

    private static long getCoolDownTimeRemaining() {
        long timeSinceLastAd = getTimeSinceLastPageLoadAd();
        return Math.max(AdConfigurationManager.getInterstitialCooldown() - timeSinceLastAd, 0);
    }

    private static long getTimeSinceLastPageLoadAd() {
        long lastRecordedTime = PreferencesManager.getTimeSincePageLoadAdRecorded();
        long timerStartedAt = PreferencesManager.getPageLoadCoolDownTimerStartedAt();
        long currentTime = System.currentTimeMillis() / 1000;
        long timeLapsedThisSessionSinceAd = currentTime - timerStartedAt;
        // For example, a stored 30 seconds, a timer started at 1000 and a current time of 1020
        // give 50 seconds since the last ad.
        return lastRecordedTime + timeLapsedThisSessionSinceAd;
    }

    public static void onResume() {
        long currentTime = System.currentTimeMillis() / 1000;
        // Only the timer start moves and the total stored by onPause is kept, so time spent paused
        // is not counted.
        PreferencesManager.setPageLoadCoolDownTimerStartedAt(currentTime);
    }

    public static void onPause() {
        long lastRecordedTime = PreferencesManager.getTimeSincePageLoadAdRecorded();
        long timerStartedAt = PreferencesManager.getPageLoadCoolDownTimerStartedAt();
        long currentTime = System.currentTimeMillis() / 1000;
        // This session's elapsed seconds are folded into the stored total while the timer start is
        // left unchanged, so onResume has to run before the next onPause.
        long newLastRecordedTime = lastRecordedTime + (currentTime - timerStartedAt);
        PreferencesManager.setTimeSincePageLoadAdRecorded(newLastRecordedTime);
    }
}
