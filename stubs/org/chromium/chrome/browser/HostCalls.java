// Part of the stand-in for Chromium (the browser host this app is built on, not in the tree): the
// places where the host creates or calls the app's own classes (the new tab page, the tab
// observer, the download notifier, the omnibox's search calls, the start-up initializer). The host
// is built apart from the app, so it reaches them by name; a class not in the build is skipped,
// as if the app did not hook in there.
package org.chromium.chrome.browser;

import android.app.Application;

import org.chromium.base.Log;
import org.chromium.chrome.browser.download.DownloadItem;
import org.chromium.chrome.browser.download.DownloadNotifier;
import org.chromium.chrome.browser.omnibox.OmniboxResultsAdapter;
import org.chromium.chrome.browser.omnibox.OmniboxSuggestion;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tab.TabObserver;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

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
    static final String INITIALIZER = "com.alrarel.browser.AlraRelBrowserInitializer";

    private HostCalls() {}

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Not in the build: %s", name);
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
}
