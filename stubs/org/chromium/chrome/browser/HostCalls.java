// Part of the stand-in for Chromium (the browser host this app is built on, not in the tree): the
// places where the host creates or calls the app's own classes (the new tab page, the tab
// observer, the download notifier and cache, the omnibox's search calls, the start-up
// initializer, the settings' default-browser and search bar entries, the ad blocker's URL hook,
// the app's own URLs).
// The host is built apart from the app, so it reaches them by name; a class not in the build is
// skipped, as if the app did not hook in there.
package org.chromium.chrome.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import org.chromium.base.Log;
import org.chromium.chrome.browser.download.DownloadItem;
import org.chromium.chrome.browser.download.DownloadNotifier;
import org.chromium.chrome.browser.omnibox.OmniboxResultsAdapter;
import org.chromium.chrome.browser.omnibox.OmniboxSuggestion;
import org.chromium.chrome.browser.preferences.MainPreferences;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tab.TabObserver;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.content_public.browser.LoadUrlParams;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class HostCalls {
    private static final String TAG = "HostCalls";

    static final String NEW_TAB_PAGE = "com.alrarel.browser.ntp.AlraRelNewTabPage";
    static final String PAGE_LOAD_TAB_OBSERVER = "com.alrarel.browser.tab.PageLoadTabObserver";
    static final String DOWNLOAD_NOTIFIER = "com.alrarel.browser.download.AlraRelDownloadNotifier";
    static final String SEARCH_MANAGER = "com.alrarel.browser.managers.search.SearchManager";
    static final String SEARCH_KEYWORD_MANAGER =
            "com.alrarel.browser.managers.search.SearchKeywordManager";
    static final String DOWNLOAD_STATE_CACHE =
            "com.alrarel.browser.download.AlraRelDownloadStateCache";
    static final String SET_DEFAULT_BROWSER_PREFERENCES =
            "com.alrarel.browser.preferences.SetDefaultBrowserPreferences";
    static final String UNSET_DEFAULT_BROWSER_DIALOG =
            "com.alrarel.browser.dialogs.UnsetDefaultBrowserDialog";
    static final String DIALOG_MANAGER = "com.alrarel.browser.dialogs.DialogManager";
    static final String ZEN_DIALOG = "com.alrarel.browser.dialogs.ZenDialog";
    static final String PERSISTENT_SEARCH_BAR_MANAGER =
            "com.alrarel.browser.managers.PersistentSearchBarManager";
    static final String AD_BLOCK_MANAGER = "com.alrarel.browser.managers.AdBlockManager";
    static final String URL_CONSTANTS = "com.alrarel.browser.constants.AlraRelUrlConstants";
    static final String MY_ACCOUNT_ACTIVITY = "com.alrarel.browser.activities.MyAccountActivity";
    static final String REFERRAL_MANAGER = "com.alrarel.browser.managers.ReferralManager";
    static final String REFERRAL_ACTIVITY = "com.alrarel.browser.activities.ReferralActivity";
    static final String INITIALIZER = "com.alrarel.browser.AlraRelBrowserInitializer";

    private HostCalls() {}

    private static final Set<String> sMissing = new HashSet<>();

    private static synchronized Class<?> find(String name) {
        if (sMissing.contains(name)) return null;
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Not in the build: %s", name);
            sMissing.add(name);
            return null;
        }
    }

    private static Object call(Object target, String className, String method, Class<?>[] types,
            Object... args) {
        Class<?> c = find(className);
        if (c == null) return null;
        try {
            return c.getMethod(method, types).invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object create(String className, Class<?>[] types, Object... args) {
        Class<?> c = find(className);
        if (c == null) return null;
        try {
            return c.getConstructor(types).newInstance(args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The new tab page for the tab that the host shows, or null. */
    public static NativePage createNewTabPage(ChromeActivity activity, NativePageHost host,
            TabModelSelector selector) {
        return (NativePage) create(NEW_TAB_PAGE,
                new Class<?>[] {ChromeActivity.class, NativePageHost.class, TabModelSelector.class},
                activity, host, selector);
    }

    /** The app's observer of every tab the host creates, or null. */
    public static TabObserver createTabObserver() {
        return (TabObserver) create(PAGE_LOAD_TAB_OBSERVER, new Class<?>[0]);
    }

    /** The app's notifier wrapped around the host's, or the host's alone. */
    public static DownloadNotifier wrapDownloadNotifier(DownloadNotifier parent) {
        Object notifier = create(DOWNLOAD_NOTIFIER, new Class<?>[] {DownloadNotifier.class}, parent);
        return notifier != null ? (DownloadNotifier) notifier : parent;
    }

    /** Runs the app's start-up step, which calls back when the host may go on. */
    public static void initForApplicationStart(Application application, Runnable callback) {
        if (find(INITIALIZER) == null) {
            callback.run();
            return;
        }
        call(null, INITIALIZER, "initForApplicationStart",
                new Class<?>[] {Application.class, Runnable.class}, application, callback);
    }

    /** The app's search URL for the query, or null. */
    public static String getSearchUrl(String query) {
        return (String) call(null, SEARCH_MANAGER, "getSearchUrl", new Class<?>[] {String.class},
                query);
    }

    public static void onFreeFormSearch(String query, Tab tab) {
        call(null, SEARCH_MANAGER, "onFreeFormSearch", new Class<?>[] {String.class, Tab.class},
                query, tab);
    }

    public static String updateSuggestionUrlIfNeeded(OmniboxSuggestion suggestion, String url) {
        Object result = call(null, SEARCH_MANAGER, "updateSuggestionUrlIfNeeded",
                new Class<?>[] {OmniboxSuggestion.class, String.class}, suggestion, url);
        return result != null ? (String) result : url;
    }

    public static void onAutoCompleteSuggestionSearch(OmniboxSuggestion suggestion,
            List<OmniboxResultsAdapter.OmniboxResultItem> suggestions, Tab tab) {
        call(null, SEARCH_MANAGER, "onAutoCompleteSuggestionSearch",
                new Class<?>[] {OmniboxSuggestion.class, List.class, Tab.class},
                suggestion, suggestions, tab);
    }

    /** The app's keyword suggestion for the typed text, or null. */
    public static OmniboxSuggestion getKeywordSuggestion(String text) {
        Object manager = call(null, SEARCH_KEYWORD_MANAGER, "getInstance", new Class<?>[0]);
        if (manager == null) return null;
        return (OmniboxSuggestion) call(manager, SEARCH_KEYWORD_MANAGER, "getSuggestion",
                new Class<?>[] {String.class}, text);
    }

    /** Tells the app's download cache of a new download. */
    public static void onDownloadItemCreated(DownloadItem item) {
        call(null, DOWNLOAD_STATE_CACHE, "onDownloadItemCreated", new Class<?>[] {DownloadItem.class},
                item);
    }

    public static void onDownloadItemUpdated(DownloadItem item) {
        call(null, DOWNLOAD_STATE_CACHE, "onDownloadItemUpdated", new Class<?>[] {DownloadItem.class},
                item);
    }

    public static void onDownloadItemRemoved(String guid, boolean isOffTheRecord) {
        call(null, DOWNLOAD_STATE_CACHE, "onDownloadItemRemoved",
                new Class<?>[] {String.class, boolean.class}, guid, isOffTheRecord);
    }

    /** The app's summary for the default-browser setting, or null. */
    public static String getDefaultBrowserSummary(Resources resources, Context context) {
        return (String) call(null, SET_DEFAULT_BROWSER_PREFERENCES, "generateSummary",
                new Class<?>[] {Resources.class, Context.class}, resources, context);
    }

    /** Shows the app's dialog for no longer being the default browser. */
    public static void showUnsetDefaultBrowserDialog(Activity activity, MainPreferences preferences) {
        Class<?> dialogType = find(ZEN_DIALOG);
        if (dialogType == null) return;
        Object dialog = call(null, UNSET_DEFAULT_BROWSER_DIALOG, "buildUnsetDefaultBrowserDialog",
                new Class<?>[] {MainPreferences.class}, preferences);
        if (dialog == null) return;
        call(null, DIALOG_MANAGER, "showDialog", new Class<?>[] {Activity.class, dialogType},
                activity, dialog);
    }

    /** Whether the app's search bar notification is on (false when the app has none). */
    public static boolean isSearchBarNotificationEnabled() {
        return Boolean.TRUE.equals(call(null, PERSISTENT_SEARCH_BAR_MANAGER, "isNotificationEnabled",
                new Class<?>[0]));
    }

    public static void setSearchBarNotificationEnabled(boolean enabled) {
        call(null, PERSISTENT_SEARCH_BAR_MANAGER, "setNotificationEnabled",
                new Class<?>[] {boolean.class}, enabled);
    }

    /** Whether the app's referral offer is on (false when the app has none). */
    public static boolean areReferralsEnabled() {
        return Boolean.TRUE.equals(call(null, REFERRAL_MANAGER, "areReferralsEnabled",
                new Class<?>[0]));
    }

    /** Lets the app's ad blocker see each URL a tab loads. */
    public static void onLoadUrlForAdBlock(LoadUrlParams params) {
        call(null, AD_BLOCK_MANAGER, "onLoadUrl", new Class<?>[] {LoadUrlParams.class}, params);
    }

    private static boolean matches(String className, String patternField, String url) {
        Class<?> c = find(className);
        if (c == null || url == null) return false;
        try {
            return ((Pattern) c.getField(patternField).get(null)).matcher(url).matches();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the URL is the app's new-tab URL (its own scheme's newtab). */
    public static boolean isAppNewTabUrl(String url) {
        return matches(NEW_TAB_PAGE, "ALRAREL_NTP_PATTERN", url);
    }

    /**
     * Opens the app's screen for its own URLs (settings, defaultbrowser, account, refer,
     * by the patterns the app declares); false for any other URL.
     */
    public static boolean openAppUrl(Context context, String url) {
        if (matches(URL_CONSTANTS, "ALRAREL_SETTINGS_PATTERN", url)) {
            PreferencesLauncher.launchSettingsPage(context, null);
            return true;
        }
        if (matches(URL_CONSTANTS, "ALRAREL_DEFAULT_BROWSER_PATTERN", url)) {
            Intent intent = PreferencesLauncher.createIntentForSettingsPage(context, null);
            intent.putExtra(MainPreferences.EXTRA_FORWARD_TO_APP_CHOOSER, true);
            context.startActivity(intent);
            return true;
        }
        Class<?> screen = matches(MY_ACCOUNT_ACTIVITY, "ALRAREL_ACCOUNT_PATTERN", url)
                ? find(MY_ACCOUNT_ACTIVITY)
                : matches(REFERRAL_MANAGER, "ALRAREL_REFERRAL_PATTERN", url)
                        ? find(REFERRAL_ACTIVITY) : null;
        if (screen == null) return false;
        context.startActivity(new Intent(context, screen));
        return true;
    }
}
