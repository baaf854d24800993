/*
 * Keeps the user's chosen news interests and the feed entries fetched for them, holding entries in
 * an in-memory map and a content database and telling registered observers when either changes.
 * Selected interest names are stored in SharedPrefs; request tags are derived from them through
 * Interest lookups, and the top-stories tag is added before every sync. syncEntriesForTagBlocking
 * is the central step: it fetches entries for the tags and saved languages, replaces the map and
 * database rows, then notifies observers of success or failure. Readers ask getInterestContent,
 * which falls back to the database and then to a network refresh allowed at most once per clock
 * hour.
 */
package com.alrarel.browser.helpers;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.content.FetchContentEntriesRequest;
import com.alrarel.browser.api.content.FetchUserInterestsRequest;
import com.alrarel.browser.api.content.RecordUserInterestsRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.content.ContentDatabase;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.ObserverList;

public class InterestsContentHelper {

    private static final String TAG = InterestsContentHelper.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile InterestsContentHelper instance;

    /**
     * Replaced wholesale by cacheInterests instead of being edited in place; volatile makes the
     * new map visible to readers on other threads.
     */
    private volatile ConcurrentHashMap<String, List<ContentFeedEntry>> cachedContents = new
            ConcurrentHashMap<>();

    public static InterestsContentHelper getInstance() {
        if (instance == null) {
            synchronized (InterestsContentHelper.class) {
                if (instance == null) {
                    instance = new InterestsContentHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Observable-Observer code
     */
    public interface InterestContentsDataObserver {
        void onInterestsCategoriesChanged(List<String> interestContentCategory);

        void onSingleInterestCategoryChanged(String interestsCategory, boolean removed, int numInterestsRemaining);

        void onInterestsUpdated();

        void onInterestsFailedToUpdate();
    }

    /**
     * Static and shared by every caller; the notify methods run observer callbacks on whichever
     * thread calls them, which for syncs is the network thread.
     */
    private static final ObserverList<InterestContentsDataObserver> dataObservers =
            new ObserverList<InterestContentsDataObserver>();

    public static void registerDataObserver(InterestContentsDataObserver obs) {
        dataObservers.addObserver(obs);
    }

    public static void unregisterDataObserver(InterestContentsDataObserver obs) {
        dataObservers.removeObserver(obs);
    }

    public static void notifyObserversDataUpdate() {
        Log.d(TAG, "Interests Updated");
        for (InterestContentsDataObserver listener : dataObservers) {
            listener.onInterestsUpdated();
        }
    }

    public static void notifyObserversDataUpdateFailed() {
        Log.d(TAG, "Interests Update Failed");
        for (InterestContentsDataObserver listener : dataObservers) {
            listener.onInterestsFailedToUpdate();
        }
    }

    public static void notifyObserversCategoriesChanged(List<String> tagList) {
        Log.d(TAG, "Interests Categories Changed");
        for (InterestContentsDataObserver listener : dataObservers) {
            listener.onInterestsCategoriesChanged(tagList);
        }
    }

    public static void notifySingleCategoryChanged(String tag, boolean interestHidden, int totalInterestCount) {
        Log.d(TAG, "Single Category Changed: " + tag);
        for (InterestContentsDataObserver listener : dataObservers) {
            listener.onSingleInterestCategoryChanged(tag, interestHidden, totalInterestCount);
        }
    }

    /**
     * The checks run on the network thread, and the fetch is skipped when the experiment variant
     * is 0, when content was already refreshed in the current clock hour, or when the user is not
     * logged in.
     */
    public static void updateInterestsFeed() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                int flag = getExperimentVariant();
                if (flag == 0) {
                    return;
                }

                if (hasUpdatedInterestsContentsRecently()) {
                    return;
                }

                if (!RegistrationHelper.isLoggedIn()) {
                    return;
                }
                requestInterests();
            }
        });
    }

    /**
     * Compares hour buckets, not elapsed time: last 7,200,500 ms and now 10,799,999 ms both floor
     * to 7,200,000, giving true; now 10,800,000 floors to 10,800,000, giving false even though
     * only minutes passed.
     */
    private static boolean hasUpdatedInterestsContentsRecently() {
        long last = SharedPrefs.getLong("last_interests_content", 0);
        long now = Clock.getInstance().getTime();
        long nowHrs = now - now % 3600000; // ms to hrs
        long lastHrs = last - last % 3600000; // ms to hrs

        return lastHrs == nowHrs;
    }

    /**
     * getUserSelectedInterestTags returns a fresh set, so adding top stories here changes nothing
     * stored, and a duplicate tag collapses in the set.
     */
    private static void requestInterests(){
        Set<String> categories = getUserSelectedInterestTags();
        categories.add(Interest.TOP_STORIES.getTag((ContextUtils.getApplicationContext())));

        // The timestamp is written before the asynchronous sync starts, so this hour counts as
        // refreshed whatever the sync's outcome.
        SharedPrefs.putLong("last_interests_content", Clock.getInstance().getTime());

        syncEntriesForTags(new ArrayList<>(categories));
    }

    public static void setInterestCategoriesByName(final Set<String> interestCategories, final Continuation<Boolean> continuation, final boolean shouldNotify) {
        if(!RegistrationHelper.isLoggedIn()) {
            // The exception is thrown and caught only to hand a stack trace to FabricHelper; the
            // method then returns without running the continuation.
            try {
                throw new RuntimeException("Set interest categories called pre-reg!");
            } catch (RuntimeException e) {
                FabricHelper.logException(e);
            }
            return;
        }

        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                // On success setUserSelectedInterestNames has removed unknown names from this same
                // set, so each name in the loop below maps to a known interest.
                boolean result = setInterestCategoriesByNameBlocking(interestCategories);

                if (result) {
                    List<String> categoryTags = new ArrayList<>();

                    Context context = ContextUtils.getApplicationContext();
                    for (String category: interestCategories) {
                        categoryTags.add(nameToTag(category, context));
                    }

                    // A copy, so appending top stories for the sync does not change the list given
                    // to observers.
                    List<String> syncTags = new ArrayList<>(categoryTags);
                    if (!syncTags.contains(Interest.TOP_STORIES.getTag(context))) {
                        syncTags.add(Interest.TOP_STORIES.getTag(context));
                    }
                    // Called directly because this runnable already runs on the network thread.
                    syncEntriesForTagBlocking(syncTags);

                    if (shouldNotify) {
                        notifyObserversCategoriesChanged(categoryTags);
                    }
                }
                if(continuation != null) {
                    // Runs on the network thread with the request result, both on success and on
                    // failure.
                    continuation.run(result);
                }
            }
        });
    }

    //Returns a boolean by default set to false
    private static boolean setInterestCategoriesByNameBlocking(Set<String> interestCategories) {
        // Returns true only when the user is logged in and the server accepts the request; only
        // then are the names saved locally.
        boolean setSuccess = false;
        if(!RegistrationHelper.isLoggedIn()) {
            try {
                throw new RuntimeException("Set interest categories called pre-reg!");
            } catch (RuntimeException e) {
                FabricHelper.logException(e);
            }
        } else {
            final RecordUserInterestsRequest setRequest = new RecordUserInterestsRequest(interestCategories);
            // Synchronous request, so this method must not run on the main thread.
            JanaApiResponse response = ApiClient.getInstance().doRequest(setRequest).getResponse();
            if(response.isSuccessful()) {
                setSuccess = true;
                setUserSelectedInterestNames(interestCategories);
            }
        }
        return setSuccess;
    }

    public static int getExperimentVariant() {
        return ExperimentManager.getExperimentVariant("interest_content_v2_ff");
    }

    /**
     * Sums entries across every category. A map such as {"a": [], "b": []} counts 0 but still has
     * keys, so checkInterestContentsCaching does nothing and no observer hears back.
     */
    public void getInterestContent() {
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<ContentFeedEntry>> contentFeedEntryMap = getCachedInterestContents();
                int count = 0;
                for (List<ContentFeedEntry> contentFeedEntries : contentFeedEntryMap.values()) {
                    count += contentFeedEntries.size();
                }

                if (count == 0) {
                    checkInterestContentsCaching();
                } else {
                    notifyObserversDataUpdate();
                }
            }
        });
    }

    private Map<String, List<ContentFeedEntry>> getCachedInterestContents() {
        return cachedContents;
    }

    /**
     * A missing or empty category yields an empty Optional and schedules a background cache check;
     * content that arrives later is announced through onInterestsUpdated.
     */
    public Optional<List<ContentFeedEntry>> getInterestContent(String category) {
        Log.d(TAG, "getInterestContent");
        List<ContentFeedEntry> results = getCachedInterestContents(category);
        int count = results == null ? 0 : results.size();
        Optional<List<ContentFeedEntry>> contentFeedEntries;

        if (count == 0) {
            ThreadManager.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    checkInterestContentsCaching();
                }
            });
            contentFeedEntries = Optional.empty();
        } else {
            contentFeedEntries = Optional.of(results);
        }

        return contentFeedEntries;
    }

    private List<ContentFeedEntry> getCachedInterestContents(String category){
        return cachedContents.get(category);
    }

    /**
     * Reads the database synchronously, so callers run it on a background thread. It acts only
     * when the map has no keys at all.
     */
    private void checkInterestContentsCaching() {
        Log.d(TAG, "checking content caching");

        if (cachedContents.size() == 0) {
            Map<String, List<ContentFeedEntry>> interestsContentsFromDb =
                    ContentDatabase.getInstance(ContextUtils.getApplicationContext()).getEntriesBlocking();

            if (interestsContentsFromDb != null && interestsContentsFromDb.size() > 0) {
                // Database rows are used only if the last refresh falls in the current hour;
                // otherwise a network refresh is requested, which may itself be skipped by
                // updateInterestsFeed's checks.
                if (hasUpdatedInterestsContentsRecently()) {
                    cacheInterests(interestsContentsFromDb);
                    notifyObserversDataUpdate();
                } else {
                    updateInterestsFeed();
                }
            } else {
                updateInterestsFeed();
            }
        }
    }

    /**
     * Fills a new map and then swaps the reference, so readers see either the old map or the
     * complete new one; a null response leaves an empty cache.
     */
    public void cacheInterests(Map<String, List<ContentFeedEntry>> response) {
        ConcurrentHashMap<String, List<ContentFeedEntry>> newContents = new ConcurrentHashMap<>();

        if (response != null) {
            newContents.putAll(response);
        }
        cachedContents = newContents;
    }

    /**
     * The tag must belong to a known interest, because the lookup result is used without a null
     * check.
     */
    public static String getCategoryName(String tag) {
        Context context = ContextUtils.getApplicationContext();
        Interest interest = Interest.getInterestByTag(tag, context);
        return interest.getName();
    }

    public static String getCategoryViewString(String tag) {
        Context context = ContextUtils.getApplicationContext();
        Interest interest = Interest.getInterestByTag(tag, context);
        return interest.getViewString(context);
    }

    /**
     * Duplicates collapse in the HashSet before delegating to the set version.
     */
    public static void setUserSelectedInterestNames(List<String> interests) {
        setUserSelectedInterestNames(new HashSet<>(interests));
    }

    /**
     * Removes names unknown to Interest from the caller's own set before storing it, so {"Sports",
     * "Foo"} is saved as {"Sports"} when only Sports is known.
     */
    public static void setUserSelectedInterestNames(Set<String> interests) {
        Iterator<String> iter = interests.iterator();
        while (iter.hasNext()) {
            if (Interest.getInterestByName(iter.next()) == null) {
                iter.remove();
            }
        }
        SharedPrefs.putStringSet("user_interests", interests);
    }

    public static Set<String> getUserSelectedInterestNames() {
        Set<String> set = SharedPrefs.getStringSet("user_interests");
        if (set != null) {
            // Copied first so the set held by SharedPrefs is not changed by the filtering below.
            set = new HashSet<>(set);
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                if (Interest.getInterestByName(iter.next()) == null) {
                    iter.remove();
                }
            }
        } else {
            // A mutable empty set, which requestInterests relies on when it adds the top-stories
            // tag.
            set = new HashSet<>();
        }
        return set;
    }

    public static Set<String> getUserSelectedInterestTags() {
        Set<String> names = getUserSelectedInterestNames();
        Set<String> tags = new HashSet<>();
        Context context = ContextUtils.getApplicationContext();
        for (String name : names) {
            tags.add(nameToTag(name, context));
        }
        return tags;
    }

    /**
     * Asynchronous; the callback receives the response and casts it to the fetch response type.
     */
    public static void fetchUserInterests() {
        ApiClient.doRequest(new FetchUserInterestsRequest(), new JanaApiResponse.Callback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                FetchUserInterestsRequest.FetchUserInterestsResponse fetchResponse =
                        (FetchUserInterestsRequest.FetchUserInterestsResponse) response;

                if (!fetchResponse.isSuccessful()) {
                    Log.w(TAG, "Failed to fetch user interests");
                    if (fetchResponse.hasError()) {
                        Log.w(TAG, "Error: " + fetchResponse.getError().getMessage(), fetchResponse.getError());
                    }
                } else {
                    // setUserSelectedInterestNames filters this same set in place, so the tag loop
                    // sees only known names.
                    Set<String> names = fetchResponse.getUserInterests();
                    setUserSelectedInterestNames(names);
                    List<String> tags = new ArrayList<>();
                    Context context = ContextUtils.getApplicationContext();
                    for (String name : names) {
                        tags.add(nameToTag(name, context));
                    }
                    notifyObserversCategoriesChanged(tags);
                    // syncEntriesForTags appends the top-stories tag to this same list after
                    // observers have received it, so an observer keeping the reference sees that
                    // tag too.
                    syncEntriesForTags(tags);
                }
            }
        });
    }

    public static List<Interest> getUnselectedInterests(Context context) {
        // Entries from getAllInterestsForView may be null and are skipped; selection is matched by
        // name, not tag.
        Interest[] interests = Interest.getAllInterestsForView(context);
        Set<String> userInterestNames = getUserSelectedInterestNames();
        List<Interest> unselectedInterests = new ArrayList<>();
        for (Interest interest : interests) {
            if (interest != null && !userInterestNames.contains(interest.getName())) {
                unselectedInterests.add(interest);
            }
        }
        return unselectedInterests;
    }

    /**
     * Returns null for a name with no matching interest.
     */
    private static String nameToTag(String name, Context context) {
        Interest interest = Interest.getInterestByName(name);
        return interest == null ? null : interest.getTag(context);
    }

    /**
     * Appends the top-stories tag to the caller's list, so the list must be modifiable; the fetch
     * itself runs later on the network thread and this method returns at once.
     */
    public static void syncEntriesForTags(final List<String> tags) {
        Context context = ContextUtils.getApplicationContext();
        if (!tags.contains(Interest.TOP_STORIES.getTag(context))) {
            tags.add(Interest.TOP_STORIES.getTag(context));
        }
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                syncEntriesForTagBlocking(tags);
            }
        });
    }

    /**
     * Blocking network call. On failure it counts a bad server response and notifies failure,
     * leaving cache and database as they were; on success it replaces both before notifying.
     */
    public static void syncEntriesForTagBlocking(List<String> tags) {
        Log.d(TAG, "Sync entries for tags" + tags);
        FetchContentEntriesRequest request = new FetchContentEntriesRequest(tags, getSavedContentLanguages());

        FetchContentEntriesRequest.FetchContentEntriesResponse response =
                (FetchContentEntriesRequest.FetchContentEntriesResponse) ApiClient.getInstance().doRequest(request).getResponse();

        if (!response.isSuccessful()) {
            Log.d(TAG, "Failed to sync content entries");
            CounterClient.count(TrackingStrings.CONTENT, TrackingStrings.ERROR,
                    TrackingStrings.BAD_SERVER_RESPONSE);
            notifyObserversDataUpdateFailed();
        } else {
            Map<String, List<ContentFeedEntry>> entriesMap = response.getEntries();
            Log.d(TAG, "Fetched " + entriesMap.size() + " topic groups");
            getInstance().cacheInterests(entriesMap);
            // Only the entry lists are passed on; the category keys of the map are not.
            ContentDatabase.getInstance(ContextUtils.getApplicationContext()).replaceFeedEntriesBlocking(entriesMap.values());
            notifyObserversDataUpdate();
        }
    }

    public static void setContentLanguages(Set<String> languages) {
        // Overwrites the previous selection, which the next sync sends with its request.
        SharedPrefs.putStringSet("news_content_language_selection", languages);
    }

    public static Set<String> getSavedContentLanguages() {
        Set<String> result = SharedPrefs.getStringSet("news_content_language_selection");
        // The default is rebuilt on each call and never saved: English, plus Hindi when
        // LocaleHelper reports India.
        if (result == null) {
            result = new HashSet<String>();
            result.add(LocaleHelper.LangCode.ENGLISH.languageCode);
            if (LocaleHelper.isIndia()) {
                result.add(LocaleHelper.LangCode.HINDI.languageCode);
            }
        }
        return result;
    }
}
