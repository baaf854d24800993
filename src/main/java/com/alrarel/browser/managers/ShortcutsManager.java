/*
 * Fetches quick-link shortcuts from the server into ShortcutsDatabase and turns the stored list
 * into three kinds of display data: a speed-dial grid, a category-limited map for the
 * categorized-quicklinks adapter, and folder objects for a callback.
 * blockingRequestShortcutsFromServer is the only network path. It runs on a network thread, is
 * gated by registration and experiment flags, and a static flag keeps it to one run at a time. The
 * display methods read the database first and fetch only when it is empty and the caller allows
 * it, or, for folders, when the last fetch is over an hour old. Registered observers are told from
 * the fetch path when a request fails or returns no shortcuts.
 */
package com.alrarel.browser.managers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.api.shortcuts.ShortcutsRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.shortcuts.ShortcutRecyclerView;
import com.alrarel.browser.database.shortcuts.ShortcutsDatabase;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.shortcut.FolderShortcut;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.ntp.cards.categorizedquicklinks.CategorizedQuicklinksAdapter;
import com.alrarel.browser.ntp.shortcuts.ShortcutsAdapter;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;
import org.chromium.base.ObserverList;

public class ShortcutsManager {
  public static final int LOAD_QUICKLINKS = 5;
  /**
   * Category cap for the categorized-quicklinks adapter; folders use TOTAL_CATEGORIES instead.
   */
  private static final int MAX_CATEGORIES = 4;
  /**
   * One hour in milliseconds (60 × 60 × 1000); folder data fetched longer ago than this is
   * refetched.
   */
  private static final long QUICKLINK_FOLDERS_REFRESH_TIME = 3600000L;
  public static final int TOTAL_CATEGORIES = 5;
  public static final int LOAD_CATEGORIES = 2;
  /**
   * Set while a server request is in flight; static, so it guards across all callers on any
   * thread.
   */
  private static final AtomicBoolean shortcutsRefreshing = new AtomicBoolean(false);

  private static volatile ShortcutsManager instance;

  /**
   * Static, so registrations persist for the process regardless of which instance registered them.
   */
  private static final ObserverList<ShortcutsDataObserver> observerList = new ObserverList<>();

  /**
   * Last adapter bound to a shortcuts grid, reused by ShortcutsContinuation while the new-tab
   * pager stays the same.
   */
  private ShortcutsAdapter shortcutsAdapter;

  /**
   * Double-checked locking; the volatile field ensures other threads see a fully constructed
   * instance once the null check fails.
   */
  public static ShortcutsManager getInstance() {
    if (instance == null) {
      synchronized (ShortcutsManager.class) {
        if (instance == null) {
          instance = new ShortcutsManager();
        }
      }
    }

    return instance;
  }

  //----------------------------------
  // Observers
  //----------------------------------

  public void registerDataObserver(ShortcutsDataObserver observer) {
    observerList.addObserver(observer);
  }

  public void unregisterDataObserver(ShortcutsDataObserver observer) {
    observerList.removeObserver(observer);
  }

  public void notifyObserversSuccess() {
    for (ShortcutsDataObserver obs : observerList) {
      obs.onDataFetchedSucceeded();
    }
  }

  private void notifyObserversFail() {
    for (ShortcutsDataObserver obs : observerList) {
      obs.onDataFetchedFailed();
    }
  }

  public static boolean shouldShowShortcuts() {
    return false;
  }

  public static boolean shouldShowCategorizedQuicklinks() {
    return ExperimentManager.getExperimentVariant("browser_categorized_quicklinks") > 0;
  }

  public static boolean shouldShowQuicklinkFolders() {
    return ExperimentManager.getExperimentVariant("quicklink_folders") > 0;
  }

  private static boolean shouldShowQuicklinksFoldersCard() {
    int variant = ExperimentManager.getExperimentVariant(
        "browser_quicklinks_cards");
    // Only variants 2 and 3 enable the folders card; 0, 1 and any other value do not.
    return variant == 2 || variant == 3;
  }

  /**
   * Requests are made only for registered users and only if at least one of the three quick-link
   * features is enabled.
   */
  private static boolean shouldUpdateShortcutsData() {
    return RegistrationHelper.isRegistered()
        && (shouldShowCategorizedQuicklinks()
            || shouldShowQuicklinkFolders()
            || shouldShowQuicklinksFoldersCard());
  }

  public void blockingRequestShortcutsFromServer() {
    // compareAndSet lets exactly one caller proceed while a fetch is running; the others return at
    // once without notifying observers.
    if (shouldUpdateShortcutsData()
        && shortcutsRefreshing.compareAndSet(false, true)) {

      CounterClient.count(TrackingStrings.SHORTCUTS.value(),
          TrackingStrings.SHORTCUTS_REQUESTED.value());

      ShortcutsRequest.ShortcutsResponse shortcutsResponse = ApiClient.doRequest(
          new ShortcutsRequest(LocaleHelper.getCountry())).getResponse();
      List<Shortcut> shortcuts = shortcutsResponse.getShortcutList();

      if (!shortcutsResponse.isSuccessful()) {
        // The flag must be cleared on this early return, or every later fetch would be skipped for
        // the life of the process.
        shortcutsRefreshing.getAndSet(false);
        CounterClient.count(TrackingStrings.SHORTCUTS.value(),
            TrackingStrings.SHORTCUTS_REQUEST_FAILED.value());
        notifyObserversFail();
        return;
      } else {
        CounterClient.count(TrackingStrings.SHORTCUTS.value(),
            TrackingStrings.SHORTCUTS_REQUEST_SUCCESS.value());
      }

      // A successful response with no shortcuts leaves the database untouched and is reported to
      // observers as a failure.
      if (shortcuts != null && shortcuts.size() > 0) {
        ShortcutsDatabase shortcutsDatabase = ShortcutsDatabase.getInstance(
            ContextUtils.getApplicationContext());

        // Shortcuts are recorded before being marked saved; both calls block on this network
        // thread.
        shortcutsDatabase.blockingRecordShortcuts(shortcuts);
        shortcutsDatabase.setShortcutsAsSaved(shortcuts);
      } else {
        notifyObserversFail();
      }

      // Reset for both the stored and the empty outcome.
      shortcutsRefreshing.set(false);
    }
  }

  /**
   * Binds shortcuts into the grid inside alraRelShortcutsLayoutView. On the first call ever, the
   * server is queried on a network thread and the continuation is posted back to the calling
   * thread's looper; afterwards the continuation runs at once on the caller's thread. Either way
   * it ignores its input and reads shortcuts with categories from the database.
   */
  public void requestShortcuts(final View alraRelShortcutsLayoutView,
                               final AlraRelBrowserActivity mainActivity,
                               final ViewPager mainNewTabPageView) {
    Continuation<List<Shortcut>> shortcutsContinuation = input -> {
      ShortcutsDatabase shortcutsDatabase = ShortcutsDatabase.getInstance(
          ContextUtils.getApplicationContext());

      shortcutsDatabase.getShortcutsWithCategories(
          new ShortcutsContinuation(alraRelShortcutsLayoutView, mainActivity, mainNewTabPageView));
    };

    if (!PreferencesManager.getShortcutsInitialized()) {
      ThreadManager.runOnNetworkThread(() -> {
        blockingRequestShortcutsFromServer();
        // Set after the attempt whatever its outcome, including a skipped or failed request, so
        // later calls go straight to the database.
        PreferencesManager.setShortcutsInitialized(true);
        return null;
      }, shortcutsContinuation);
    } else {
      shortcutsContinuation.run(null);
    }
  }

  private void saveShortcutsAdapter(ShortcutsAdapter adapter) {
    shortcutsAdapter = adapter;
  }

  /**
   * Hides the loader and clears the grid; a null container or missing child views are skipped.
   */
  public static void destroyShortcutsLayout(View container) {
    if (container != null) {
      View shortcutsLoadingView =
          container.findViewById(R.id.alrarel_shortcuts_view_loader);

      if (shortcutsLoadingView != null) {
        shortcutsLoadingView.setVisibility(View.GONE);
      }

      ShortcutRecyclerView shortcutsGrid =
          (ShortcutRecyclerView) container.findViewById(R.id.shortcuts_grid);

      if (shortcutsGrid != null) {
        shortcutsGrid.clear();
      }
    }
  }

  public View getShortcutsView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent, so the caller attaches the returned view.
    return inflater.inflate(R.layout.alrarel_shortcuts_view, null);
  }

  /**
   * Groups shortcuts by category, in order of each category's first appearance, and puts a header
   * entry before each group. Example: [a News, b Sport, c News] becomes [News header, a, c, Sport
   * header, b]. An empty input gives an empty list.
   */
  public List<Shortcut> generateCategoryGroups(List<Shortcut> shortcuts) {
    List<Shortcut> modifiedShortcuts = new ArrayList<>();
    Map<String, List<Shortcut>> categorizedShortcuts = new LinkedHashMap<>();
    List<Shortcut> categoriesShortcuts;

    for (Shortcut shortcut : shortcuts) {
      String category = shortcut.getCategory();

      if (!categorizedShortcuts.containsKey(category)) {
        categorizedShortcuts.put(category, new ArrayList<>());
      }

      categoriesShortcuts = categorizedShortcuts.get(category);
      categoriesShortcuts.add(shortcut);
    }

    for (Map.Entry<String, List<Shortcut>> entry : categorizedShortcuts.entrySet()) {
      String category = entry.getKey();
      // Category title entry precedes the shortcuts of its category
      modifiedShortcuts.add(new Shortcut(1, category));
      modifiedShortcuts.addAll(entry.getValue());
    }

    return modifiedShortcuts;
  }

  //--------------------------------
  // Categorized Quicklinks
  //--------------------------------

  public void setCategorizedQuicklinks(final CategorizedQuicklinksAdapter adapter,
      final boolean shouldFetchData) {
    ShortcutsDatabase shortcutsDatabase = ShortcutsDatabase.getInstance(
          ContextUtils.getApplicationContext());

    // If nothing is saved and fetching is allowed, a fetch is started and the adapter is left
    // unchanged. Otherwise the adapter gets up to four categories on the UI thread, or an empty
    // map when nothing is saved.
    shortcutsDatabase.getAllSavedShortcuts(shortcutList -> {
      if (shortcutList.isEmpty() && shouldFetchData) {
        ThreadManager.runOnNetworkThread(
            () -> blockingRequestShortcutsFromServer());
      } else {
        ThreadManager.runOnUiThread(() -> {
          LinkedHashMap<String, List<Shortcut>> categorizedMap =
              generateCategorizedMap(shortcutList);

          adapter.setData(categorizedMap);

          // App actions are requested only after the adapter has its data.
          if (AppNextActionsManager.shouldShowAppNextActions()
              && AppNextActionsManager.getInstance().getActionSdk().isPresent()) {
            AppNextActionsManager.getInstance().requestActions(adapter);
          }
        });
      }
    });
  }

  private LinkedHashMap<String, List<Shortcut>> generateCategorizedMap(List<Shortcut> shortcuts) {
    return generateCategorizedMap(shortcuts, MAX_CATEGORIES);
  }

  /**
   * Categories are taken in order of first appearance. Example with maxCategories 4 and shortcuts
   * in categories A, B, A, C, D, E, B: the first E shortcut ends the loop, so the final B is
   * dropped even though B is a kept category.
   */
  private LinkedHashMap<String, List<Shortcut>> generateCategorizedMap(List<Shortcut> shortcuts,
      int maxCategories) {
    LinkedHashMap<String, List<Shortcut>> categorizedMap = new LinkedHashMap<>();
    String category;
    int totalCategories = 0;

    for (Shortcut shortcut : shortcuts) {
      category = shortcut.getCategory();

      if (!categorizedMap.containsKey(category)) {
        if (totalCategories < maxCategories) {
          categorizedMap.put(category, new ArrayList<>());
          totalCategories++;
        } else {
          // Once we reach the maximum number of categories, then return the map
          return categorizedMap;
        }
      }

      categorizedMap.get(category).add(shortcut);
    }

    return categorizedMap;
  }


  //--------------------------------
  // Quicklink Folders
  //--------------------------------

  public void setQuicklinkFolders(final ShortcutsDataObserver callback, final boolean fetchData) {
    ShortcutsDatabase shortcutsDatabase = ShortcutsDatabase.getInstance(
          ContextUtils.getApplicationContext());

    shortcutsDatabase.getAllSavedShortcuts(shortcutList -> {
      // Parsed as (empty and fetchData) or stale, so a stale timestamp forces a fetch even when
      // data is saved and fetchData is false.
      if (shortcutList.isEmpty() && fetchData
          || !hasUpdatedQuicklinkFoldersRecently()) {
        long currentTime = Clock.getInstance().getTime();

        // The timestamp is written before the request runs, so a failed request still counts as
        // recent and blocks another fetch for an hour. In this branch callback is not called.
        SharedPrefs.getInstance()
            .edit()
            .putLong("quicklink_folders_fetch_timestamp", currentTime)
            .apply();

        ThreadManager.runOnNetworkThread(
            () -> blockingRequestShortcutsFromServer());
      } else {
        ThreadManager.runOnUiThread(() -> {
          LinkedHashMap<String, List<Shortcut>> categorizedMap =
              generateCategorizedMap(shortcutList, TOTAL_CATEGORIES);
          List<FolderShortcut> folders = generateQuicklinkFolders(categorizedMap);

          callback.onShortcutDataLoaded(folders);
        });
      }
    });
  }

  private List<FolderShortcut> generateQuicklinkFolders(
      Map<String, List<Shortcut>> categorizedShortcuts) {
    List<FolderShortcut> quicklinkFolders = new ArrayList<>();

    for (Map.Entry<String, List<Shortcut>> entry : categorizedShortcuts.entrySet()) {
      // The raw cast holds because generateCategorizedMap fills its map with ArrayList values.
      quicklinkFolders.add(new FolderShortcut(entry.getKey(), (ArrayList) entry.getValue()));
    }

    return quicklinkFolders;
  }

  private static boolean hasUpdatedQuicklinkFoldersRecently() {
    long fetchTimestamp = SharedPrefs.getLong("quicklink_folders_fetch_timestamp");
    long currentTime = Clock.getInstance().getTime();

    // Example: fetched at time T; at T plus 30 minutes the difference is 1,800,000 ms, within
    // 3,600,000, so it counts as recent; at T plus 61 minutes it does not.
    return (currentTime - fetchTimestamp) <= QUICKLINK_FOLDERS_REFRESH_TIME;
  }

  /**
   * Runs with shortcuts read from the database and binds them to the grid. Weak references let the
   * activity, layout and pager be collected while the database call is pending; if any one is
   * gone, the result is dropped.
   */
  private class ShortcutsContinuation implements Continuation<List<Shortcut>> {
    private final WeakReference<View> shortcutsLayoutViewWeakReference;
    private final WeakReference<AlraRelBrowserActivity> alraRelBrowserActivityWeakReference;
    private final WeakReference<ViewPager> alraRelNewTabPageViewWeakReference;

    private ShortcutsContinuation(final View alraRelShortcutsLayoutView,
                                 final AlraRelBrowserActivity mainActivity,
                                 final ViewPager mainNewTabPageView) {
      this.shortcutsLayoutViewWeakReference = new WeakReference<View>(alraRelShortcutsLayoutView);
      this.alraRelBrowserActivityWeakReference = new WeakReference<AlraRelBrowserActivity>(mainActivity);
      this.alraRelNewTabPageViewWeakReference = new WeakReference<ViewPager>(mainNewTabPageView);
    }

    @Override
    public void run(List<Shortcut> input) {
      View alraRelShortcutsLayoutView = shortcutsLayoutViewWeakReference.get();

      if (alraRelShortcutsLayoutView == null) {
        return;
      }

      AlraRelBrowserActivity mainActivity = alraRelBrowserActivityWeakReference.get();

      if (mainActivity == null) {
        return;
      }

      ViewPager mainNewTabPageView = alraRelNewTabPageViewWeakReference.get();

      if (mainNewTabPageView == null) {
        return;
      }

      ShortcutRecyclerView mainShortcutsRecyclerView =
          (ShortcutRecyclerView) alraRelShortcutsLayoutView.findViewById(R.id.shortcuts_grid);

      // An adapter is created lazily and reused across calls for the same pager.
      if (shortcutsAdapter == null || shortcutsAdapter.getNewTabPageView() != mainNewTabPageView) {
        shortcutsAdapter = new ShortcutsAdapter(mainActivity, R.layout.shortcut_speed_dial_item);
      }

      // An adapter already filled for this same pager is kept as is, so repeated calls do not
      // rebind or reset it.
      if (shortcutsAdapter.getShortcuts() != null
          && shortcutsAdapter.getItemCount() > 0
          && shortcutsAdapter.getNewTabPageView() == mainNewTabPageView) {
        return;
      }

      saveShortcutsAdapter(shortcutsAdapter);
      mainShortcutsRecyclerView.setUpShortcutsAdapter(shortcutsAdapter);
      shortcutsAdapter.setShortcuts(input);
      shortcutsAdapter.setNewTabPageView(mainNewTabPageView);

      View loadingScreen = alraRelShortcutsLayoutView.findViewById(R.id.loading_screen);

      if (loadingScreen != null) {
        loadingScreen.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Callbacks for folder data and fetch outcomes; setQuicklinkFolders invokes onShortcutDataLoaded
   * on the UI thread.
   */
  public interface ShortcutsDataObserver {
    void onShortcutDataLoaded(List<FolderShortcut> folders);

    void onDataFetchedSucceeded();

    void onDataFetchedFailed();
  }
}
