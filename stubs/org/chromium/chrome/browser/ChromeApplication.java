// Stand-in for Chromium's org.chromium.chrome.browser.ChromeApplication (Chromium is the browser host
// this app is built on and is not in the tree): the application; it hands its context to
// ContextUtils as soon as it has one.
package org.chromium.chrome.browser;

import android.app.Application;
import android.content.Context;

import org.chromium.base.ContextUtils;

public class ChromeApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextUtils.initApplicationContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
