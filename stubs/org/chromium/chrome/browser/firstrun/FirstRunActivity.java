// Stand-in for Chromium's org.chromium.chrome.browser.firstrun.FirstRunActivity (Chromium is the
// browser host this app is built on and is not in the tree): shows the app's first-run page (from
// getFREPageOneClass), tells it when the native step has run, and when the terms are accepted marks
// first run done and goes back to the launcher, which then opens the browser.
package org.chromium.chrome.browser.firstrun;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import org.chromium.chrome.browser.AsyncInitializationActivity;
import org.chromium.chrome.browser.document.ChromeLauncherActivity;
import org.chromium.chrome.browser.preferences.privacy.PrivacyPreferencesManager;

public abstract class FirstRunActivity extends AsyncInitializationActivity
        implements FirstRunPageDelegate {
    private FrameLayout mPageContainer;
    private FirstRunPage mPage;

    /** The class of the first page. */
    protected abstract Class<? extends FirstRunPage> getFREPageOneClass();

    /** Whether pages are added once native is ready (this host adds none). */
    protected boolean addPagesPostNative() {
        return false;
    }

    @Override
    protected void inflateContent() {
        mPageContainer = new FrameLayout(this);
        mPageContainer.setId(android.R.id.tabcontent);
        setContentView(mPageContainer);
    }

    @Override
    public void postInflationStartup() {
        super.postInflationStartup();
        // A page restored with the activity (after a configuration change) is kept.
        Fragment restored = getSupportFragmentManager().findFragmentById(mPageContainer.getId());
        if (restored instanceof FirstRunPage) {
            mPage = (FirstRunPage) restored;
            return;
        }
        FirstRunPage page;
        try {
            page = getFREPageOneClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        if (page.shouldSkipPageOnCreate(this)) {
            completeFirstRunExperience();
            return;
        }
        mPage = page;
        getSupportFragmentManager().beginTransaction().add(mPageContainer.getId(), page).commitNow();
    }

    @Override
    public void finishNativeInitialization() {
        super.finishNativeInitialization();
        addPagesPostNative();
        if (mPage != null) mPage.onNativeInitialized();
    }

    @Override
    public void acceptTermsOfService(boolean allowCrashUpload) {
        PrivacyPreferencesManager.getInstance().setUsageAndCrashReporting(allowCrashUpload);
        completeFirstRunExperience();
    }

    /** Marks first run done and returns to the launcher, which opens the browser. */
    private void completeFirstRunExperience() {
        FirstRunStatus.setFirstRunFlowComplete(true);
        Intent intent = new Intent(this, ChromeLauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
