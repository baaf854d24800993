/*
 * First-run activity that opens on GetStartedFragment, adds no pages after native load, and holds
 * back acceptance of the terms until native initialization is done. An early acceptTermsOfService
 * call only records the request and its crash-upload flag, and finishNativeInitialization replays
 * it. A resume with native loaded accepts the terms automatically for a logged-in user.
 */
package com.alrarel.browser.firstrun;

import com.alrarel.browser.AlraRelBrowserApplication;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.InstallReferrerHelper;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.chrome.browser.firstrun.FirstRunActivity;
import org.chromium.chrome.browser.firstrun.FirstRunPage;
import org.chromium.chrome.browser.preferences.datareduction.DataReductionPromoUtils;

/**
 * Activity that hosts the first run screens.
 */
public class AlraRelFirstRunActivity extends FirstRunActivity {
    public static final String TAG = AlraRelFirstRunActivity.class.getSimpleName();
    /**
     * Used both as the starting crash-upload value and as the flag passed when a logged-in user is
     * accepted on resume.
     */
    public static final boolean ALLOW_CRASH_REPORTING = false;
    private boolean nativeInitialized = false;
    /**
     * Set only by an early acceptTermsOfService; getAndSet(false) clears it as it is read, so each
     * deferred request is replayed once.
     */
    private AtomicBoolean acceptTOSAfterInit = new AtomicBoolean(false);
    /**
     * Keeps the caller's flag from the deferred call so the replay uses the same value.
     */
    private boolean allowCrashUpload = ALLOW_CRASH_REPORTING;

    @Override
    protected Class<? extends FirstRunPage> getFREPageOneClass() {
        return GetStartedFragment.class;
    }
    @Override
    protected boolean addPagesPostNative() {
        return false;
    }

    @Override
    public void finishNativeInitialization() {
        ((AlraRelBrowserApplication) getApplication()).finishNativeInitialization();
        super.finishNativeInitialization();
        // Set only after the application and the superclass have finished, so the replay below
        // takes the accepting branch.
        nativeInitialized = true;

        if (acceptTOSAfterInit.getAndSet(false)) {
            acceptTermsOfService(allowCrashUpload);
        }

        // The install referrer lookup runs on every native initialization, after any deferred
        // acceptance.
        InstallReferrerHelper.attemptToGetAttributesFromLib();
    }

    @Override
    public void acceptTermsOfService(boolean allowCrashUpload) {
        if (!nativeInitialized) {
            // The native library is not initialized yet, so the call is re-scheduled
            // and performed once the native library is initialized.
            this.acceptTOSAfterInit.set(true);
            this.allowCrashUpload = allowCrashUpload;
        } else {
            // Crash reports get the wallet user id before registration is completed, the
            // data-reduction promo is marked as shown and the superclass finishes first run.
            FabricHelper.setUserIdentifier(WalletWrapper.getInstance().getUserId());
            RegistrationHelper.completeRegistration();
            DataReductionPromoUtils.saveFreOrSecondRunPromoDisplayed();
            super.acceptTermsOfService(allowCrashUpload);
        }
    }

    @Override
    public void onResumeWithNative() {
        super.onResumeWithNative();

        if (RegistrationHelper.isLoggedIn()) {
            acceptTermsOfService(ALLOW_CRASH_REPORTING);
        }

    }
}
