package com.alrarel.browser.activities;

import android.os.Bundle;

import com.alrarel.browser.R;
import com.alrarel.browser.helpers.AppVersionHelper;

/**
 * Shown, in a task of its own, when the server says this app version is below the minimum it
 * supports: nothing else can be used until the app is upgraded from the store.
 */
public class UpgradeActivity extends BaseAlraRelActivity {
    private static final String TAG = UpgradeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        findViewById(R.id.upgrade_button).setOnClickListener(view -> AppVersionHelper.launchPlayStore());
    }
}
