/*
 * Each override checks BuildHooksAndroid.isEnabled() on every call rather than once, so the hook
 * or the platform behaviour is chosen separately for each lookup. When hooks are off, every method
 * behaves exactly like plain Activity.
 */
package com.alrarel.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import org.chromium.build.BuildHooksAndroid;

/**
 * Routes configuration context, asset, resource and theme lookups through
 * BuildHooksAndroid when it is enabled.
 */
public class FakeActivity extends Activity {
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // createConfigurationContext only exists from API 17. On older devices this returns null
        // without calling super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return null;
        if (!BuildHooksAndroid.isEnabled()) {
            return super.createConfigurationContext(overrideConfiguration);
        }

        // The hook receives the context the platform already built for the override configuration,
        // rather than building one itself.
        return BuildHooksAndroid.createConfigurationContext(
                super.createConfigurationContext(overrideConfiguration));
    }

    @Override
    public AssetManager getAssets() {
        if (!BuildHooksAndroid.isEnabled()) return super.getAssets();
        return BuildHooksAndroid.getAssets(this);
    }

    @Override
    public Resources getResources() {
        if (!BuildHooksAndroid.isEnabled()) return super.getResources();
        return BuildHooksAndroid.getResources(this);
    }

    @Override
    public Resources.Theme getTheme() {
        if (!BuildHooksAndroid.isEnabled()) return super.getTheme();
        return BuildHooksAndroid.getTheme(this);
    }

    @Override
    public void setTheme(int resId) {
        if (!BuildHooksAndroid.isEnabled()) {
            super.setTheme(resId);
        } else {
            // With hooks on, super.setTheme is skipped entirely. This matches getTheme, which also
            // bypasses super in that case.
            BuildHooksAndroid.setTheme(this, resId);
        }
    }
}
