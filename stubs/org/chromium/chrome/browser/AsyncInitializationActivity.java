// Part of the stand-in for Chromium (the browser host this app is built on, not in the tree): the
// base of the host's activities. It runs the start-up hooks from the Android lifecycle, as the host
// does: in onCreate preInflationStartup, inflating the content, then postInflationStartup; the
// native step follows on a later turn of the UI thread once the window is attached (after onStart,
// onResume and the first attach, as when the host's library loads in the background; the
// stand-in has no native library, so it only marks it
// loaded and starts the network notifier), then finishNativeInitialization. onStartWithNative,
// onResumeWithNative, onPauseWithNative and onNewIntentWithNative come from onStart, onResume,
// onPause and onNewIntent once native is ready (the first start and resume right after
// finishNativeInitialization); onDestroyInternal from onDestroy; back goes to handleBackPressed
// first.
package org.chromium.chrome.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.net.NetworkChangeNotifier;

public abstract class AsyncInitializationActivity extends AppCompatActivity {
    private boolean mNativeReady;
    private boolean mStarted;
    private boolean mResumed;
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preInflationStartup();
        inflateContent();
        postInflationStartup();
        getWindow().getDecorView().post(this::onNativeLibraryLoaded);
    }

    private void onNativeLibraryLoaded() {
        if (mDestroyed) return;
        LibraryLoader.ensureInitialized();
        NetworkChangeNotifier.init(this);
        finishNativeInitialization();
        mNativeReady = true;
        if (mStarted) onStartWithNative();
        if (mResumed) onResumeWithNative();
    }

    public void preInflationStartup() {}

    /** Sets the activity's content view. */
    protected abstract void inflateContent();

    public void postInflationStartup() {}

    public void finishNativeInitialization() {}

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
        if (mNativeReady) onStartWithNative();
    }

    public void onStartWithNative() {}

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mNativeReady) onResumeWithNative();
    }

    public void onResumeWithNative() {}

    @Override
    protected void onPause() {
        if (mNativeReady) onPauseWithNative();
        mResumed = false;
        super.onPause();
    }

    public void onPauseWithNative() {}

    @Override
    protected void onStop() {
        mStarted = false;
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mNativeReady) onNewIntentWithNative(intent);
    }

    public void onNewIntentWithNative(Intent intent) {}

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        onDestroyInternal();
        super.onDestroy();
    }

    protected void onDestroyInternal() {}

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) super.onBackPressed();
    }

    /** True when the back press was handled. */
    public boolean handleBackPressed() {
        return false;
    }

    public boolean isActivityDestroyed() {
        return mDestroyed;
    }

    public boolean isActivityFinishing() {
        return isFinishing();
    }
}
