// Part of the stand-in for Chromium (the browser host this app is built on, not in the tree): the
// base of the host's activities. It runs the start-up hooks from the Android lifecycle, in this
// order: preInflationStartup, inflating the content, postInflationStartup, then the native step
// (the stand-in has no native library: it marks it loaded and starts the network notifier)
// and finishNativeInitialization, all in onCreate; then onStartWithNative, onResumeWithNative,
// onPauseWithNative, onNewIntentWithNative and onDestroyInternal from onStart, onResume, onPause,
// onNewIntent and onDestroy; back goes to handleBackPressed first.
package org.chromium.chrome.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.net.NetworkChangeNotifier;

public abstract class AsyncInitializationActivity extends AppCompatActivity {
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preInflationStartup();
        inflateContent();
        postInflationStartup();
        LibraryLoader.ensureInitialized();
        NetworkChangeNotifier.init(this);
        finishNativeInitialization();
    }

    public void preInflationStartup() {}

    /** Sets the activity's content view. */
    protected abstract void inflateContent();

    public void postInflationStartup() {}

    public void finishNativeInitialization() {}

    @Override
    protected void onStart() {
        super.onStart();
        onStartWithNative();
    }

    public void onStartWithNative() {}

    @Override
    protected void onResume() {
        super.onResume();
        onResumeWithNative();
    }

    public void onResumeWithNative() {}

    @Override
    protected void onPause() {
        onPauseWithNative();
        super.onPause();
    }

    public void onPauseWithNative() {}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onNewIntentWithNative(intent);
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
