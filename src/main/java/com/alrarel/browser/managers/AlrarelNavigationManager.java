package com.alrarel.browser.managers;

import android.content.Context;

import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.preferences.ContentCategoryPreferences;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.components.navigation_interception.NavigationParams;
import org.chromium.content.browser.JavascriptInterface;

public class AlrarelNavigationManager {

    private static final String SCHEME = "alrarel://";
    private static final String SUBSCRIPTIONS = "subscriptions";
    private static final String NEWS_SITE = "https://news.sample.example";

    /**
     * Determines if a URL points to the news site
     */
    public static boolean isInternalPage(String url) {
        // Plain prefix check. A null URL is never internal.
        return url != null && url.startsWith(NEWS_SITE);
    }

    /**
     * Called from page JavaScript. It opens the subscriptions settings with the application
     * context.
     */
    @JavascriptInterface
    public void openSubscriptions() {
        PreferencesLauncher.launchSettingsPage(ContextUtils.getApplicationContext(),
                ContentCategoryPreferences.class.getName());
    }

    /**
     * Launches an Intent for internal browser links (alrarel://...) or other "internal" links
     * that should follow some logic not defined in the news site itself.
     * @return Whether or not the given URL resulted in an internal intent action
     */
    public static boolean launchIntentFromUrl(Context ctx, NavigationParams navParams) {
        boolean launched = true;
        // The scheme prefix check keeps substring() in range. Only the part after the first
        // SCHEME.length() characters is matched.
        if (navParams.url != null && navParams.url.startsWith(SCHEME)) {
            switch (navParams.url.substring(SCHEME.length())) {
                case SUBSCRIPTIONS:
                case SUBSCRIPTIONS + '/':
                    PreferencesLauncher.launchSettingsPage(ctx,
                            ContentCategoryPreferences.class.getName(),
                            TrackingStrings.NEWS_SITE_WIDGET.value());
                    break;
                default:
                    launched = false;
                    break;
            }
        } else {
            launched = false;
        }
        return launched;
    }
}
