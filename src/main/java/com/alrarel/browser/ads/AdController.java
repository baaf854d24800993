package com.alrarel.browser.ads;

import android.widget.Toast;

import com.alrarel.browser.managers.PreferencesManager;

import org.chromium.base.ContextUtils;

/**
 * Process-wide singleton. Debug mode is read from preferences once, when the instance is created,
 * and then kept in memory.
 */
public class AdController {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile AdController instance;

    // main purpose is to skip rewarding after clicking in an ad
    private int remainingPagesToSkip = 0;
    private final Object skipRewardingPagesLock = new Object();

    private boolean debugModeEnabled;

    private AdController() {
        debugModeEnabled = PreferencesManager.isAdDebugModeEnabled();
    }

    // get singeleton instance
    public static AdController getInstance() {
        if (instance == null) {
            synchronized (AdController.class) {
                if (instance == null)
                    instance = new AdController();
            }
        }
        return instance;
    }

    public void setDebugMode (boolean enabled) {
        this.debugModeEnabled = enabled;
        PreferencesManager.setAdDebugMode(enabled);
    }

    public boolean isDebugModeEnabled () {
        return debugModeEnabled;
    }

    /**
     * Uses up one pending skip per call. For example, after skipRewardingPageLoads(2), the next
     * two calls return true and the third returns false.
     */
    public boolean shouldSkipRewardingPageLoad() {
        synchronized (skipRewardingPagesLock) {
            boolean wasSkipRewardingEnabled = remainingPagesToSkip > 0;
            if (remainingPagesToSkip > 0) {
                remainingPagesToSkip--;
            }
            return wasSkipRewardingEnabled;
        }
    }

    public void skipRewardingPageLoad() {
        synchronized (skipRewardingPagesLock) {
            remainingPagesToSkip++;
        }
    }

    /**
     * A negative count lowers the pending skips. Until the total is above zero again, no page load
     * is skipped.
     */
    public void skipRewardingPageLoads(int numberOfPages) {
        synchronized (skipRewardingPagesLock) {
            remainingPagesToSkip += numberOfPages;
        }
    }

    public void checkAndShowNotRecordedMessage() {
        if (isDebugModeEnabled()) {
            Toast.makeText(ContextUtils.getApplicationContext(), "Skipping Rewarding because of Ad click.", Toast.LENGTH_SHORT).show();
        }
    }
}
