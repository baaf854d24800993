package com.alrarel.browser.contentfeed.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.blendedcontentfeed.GetDailyhuntContentRequest;
import com.alrarel.browser.api.dailyhunt.DailyHuntApiClient;
import com.alrarel.browser.api.dailyhunt.DailyHuntNewsModel;
import com.alrarel.browser.contentfeed.event.DailyHuntRequestFailEvent;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains a content buffer of deeplink URLs, to provide Dailyhunt articles to the content feed
 * at point of read.
 */
public class DailyHuntNewsRepository {

    /**
     * One hour (3,600,000 ms), measured from when the first page was fetched.
     */
    private static final long DAILYHUNT_CACHE_TTL_MS = 1000 * 60 * 60;
    private static final String KEY_ROWS = "rows";
    private static final String KEY_DATA = "data";
    private static final String KEY_NEXT_PAGE = "nextPageUrl";
    private static final String TAG = DailyHuntNewsRepository.class.getSimpleName();
    /**
     * Only the first-page request uses this size. Later pages follow the server's next-page URL.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Parallel to LANGUAGE_NAMES: the same index picks a code and its display name, and the stored
     * selection index refers to both. Both arrays must keep the same length and order.
     */
    public static final String[] LANGUAGE_CODES = new String[]{"en", "hi", "pa", "te", "bh", "mr", "gu", "kn", "bn", "ml", "or", "ta", "ur"};
    public static final String[] LANGUAGE_NAMES = new String[]{"English", "हिंदी", "ਪੰਜਾਬੀ", "తెలుగు", "भोजपुरी", "मराठी", "ગુજરાતી", "ಕನ್ನಡ", "বাংলা", "മലയാളം", "\u0b13\u0b21\u0b3f\u0b06", "தமிழ்", "اردو"};

    private String nextPageURL;
    private Deque<DailyHuntNewsModel> pendingModels = new ArrayDeque<>();
    private Deque<DailyHuntArticleCallback> pendingCallbacks = new ArrayDeque<>();
    private boolean requestInFlight = false;
    private int currentRequestNumber = 0;
    private final Object lock = new Object();

    public DailyHuntNewsRepository() {
    }

    /**
     * Attempts to populate the repository with data previously cached, if it's still within the TTL. Otherwise,
     * kicks off a server pull for the first page of data.
     */
    public void initialize() {
        synchronized (lock) {
            String cachedDailyHuntResponse = getCachedJsonIfRecent();
            if (cachedDailyHuntResponse != null) {
                try {
                    // Pending callbacks are failed with null and old models dropped, so cached
                    // rows do not mix with a previous feed.
                    clearCurrentCallbacksAndModels();
                    parseDailyHuntResponse(cachedDailyHuntResponse);
                } catch (JSONException exc) {
                    // If the cached JSON parse fails, discard it and start a new request sequence.
                    initiateFirstPageRequest();
                }
            } else {
                // Nothing cached & recent - start a new request sequence.
                initiateFirstPageRequest();
            }
        }
    }

    /**
     * Clears the current set of pending callbacks and models and begins the request sequence for the
     * first page of DH content.
     */
    public void startNewFeed() {
        synchronized (lock) {
            // Start from scratch.
            SharedPrefs.remove("dailyhunt_snapshot");
            // This bumps the request number, so the result of any request already in flight is
            // ignored.
            initiateFirstPageRequest();
        }
    }

    /**
     * Invokes a null callback for all pending callbacks, to convey that no content can be provided.
     */
    private void failAllPendingCallbacks() {
        // Callbacks run while the lock is held. Java monitors are reentrant, so a callback may
        // call back into this class.
        while (true) {
            DailyHuntArticleCallback pendingCallback = pendingCallbacks.pollFirst();
            if (pendingCallback == null) break;
            pendingCallback.onArticleRetrieved(null);
        }
    }

    /**
     * Forgets the next page URL and any pending models, failing all pending callbacks.
     */
    private void clearCurrentCallbacksAndModels() {
        // Callers must hold the lock. The check only runs when assertions are enabled.
        assert Thread.holdsLock(lock);
        nextPageURL = null;
        failAllPendingCallbacks();
        pendingModels.clear();
    }

    private String getCurrentLanguageSelection() {
        // First fetch the current language selection, defaulting to an index based on the current locale.
        int languageSelection = SharedPrefs.getInt("content_language_selection_index");
        if (languageSelection < 0 || languageSelection >= LANGUAGE_CODES.length) {
            // English-locale lower-casing keeps the result independent of the device locale's case
            // rules. For example, "HI" becomes "hi", which is index 1.
            String currentLocale = LocaleHelper.getLanguage().toLowerCase(Locale.ENGLISH);
            languageSelection = Arrays.asList(LANGUAGE_CODES).indexOf(currentLocale);
            if (languageSelection < 0) languageSelection = 0; // Default to English
        }
        return LANGUAGE_CODES[languageSelection];
    }

    private void initiateFirstPageRequest() {
        // Waiters from the previous feed are failed before the new request starts.
        clearCurrentCallbacksAndModels();
        initiateRequest(new GetDailyhuntContentRequest(getCurrentLanguageSelection(), PAGE_SIZE));
    }

    private void onDailyHuntRequestComplete(GetDailyhuntContentRequest request) {
        synchronized (lock) {
            try {
                String failureMessage = null;
                GetDailyhuntContentRequest.GetDailyhuntContentResponse response = request.getResponse();
                if (response.isSuccessful()) {
                    try {
                        // Only the first page is cached, and its fetch time starts the TTL. A
                        // restored cache therefore holds the first page and its next-page URL.
                        if (request.getIsFirstPageRequest()) {
                            long now = Clock.getInstance().getTime();
                            SharedPrefs.putString("dailyhunt_snapshot", response.getRawResponseData());
                            SharedPrefs.putLong("dailyhunt_first_page_fetch_time", now);
                        }
                        // Zero usable rows counts as a failure even if rows were present but all
                        // lacked a deep link.
                        if (parseDailyHuntResponse(response.getRawResponseData()) <= 0) {
                            failureMessage = "empty response";
                        }
                    } catch (JSONException exc) {
                        failureMessage = exc.getMessage();
                    }
                } else {
                    failureMessage = (response.hasError()) ? response.getError().getMessage() : "unknown";
                }
                if (failureMessage != null) {
                    CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.DAILYHUNT.value(), TrackingStrings.REQUEST_FAILURE.value(), failureMessage);
                    failAllPendingCallbacks();
                    EventBus.getDefault().post(new DailyHuntRequestFailEvent(request.getIsFirstPageRequest()));
                }
            } finally {
                // The flag is cleared even if parsing or a callback throws, so later requests are
                // not blocked forever.
                requestInFlight = false;
            }

            // Kick off a request for the next page if necessary.
            if (!pendingCallbacks.isEmpty()) {
                initiateNextPageRequestIfNecessary();
            }
        }
    }

    private int parseDailyHuntResponse(String rawResponseData) throws JSONException {
        assert Thread.holdsLock(lock);
        JSONObject data = new JSONObject(rawResponseData).getJSONObject(KEY_DATA);
        // The URL is replaced before the rows are read, so a later error in the rows still leaves
        // the new URL in place.
        nextPageURL = data.getString(KEY_NEXT_PAGE);
        Gson gson = new Gson();
        Type type = new TypeToken<DailyHuntNewsModel>(){} .getType();
        JSONArray rows = data.getJSONArray(KEY_ROWS);
        int validModelCount = 0;
        for (int i = 0; i < rows.length(); ++i) {
            JSONObject jsonObject = rows.getJSONObject(i);
            DailyHuntNewsModel model = gson.fromJson(jsonObject.toString(), type);
            // Rows without a deep link are skipped without consuming a waiting callback and are
            // left out of the count.
            if (StringUtils.isBlank(model.getDeepLinkUrl())) {
                CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.DAILYHUNT.value(), TrackingStrings.MISSING_URL.value());
                continue;
            } else {
                ++validModelCount;
            }

            // If a callback is waiting, then resolve that callback with the model, otherwise save the
            // model for later.
            DailyHuntArticleCallback pendingCallback = pendingCallbacks.pollFirst();
            if (pendingCallback != null) {
                pendingCallback.onArticleRetrieved(model);
            } else {
                pendingModels.addLast(model);
            }
        }

        return validModelCount;
    }

    public void popNextArticleAsync(DailyHuntArticleCallback pendingCallback) {
        synchronized (lock) {
            // A buffered article is served at once. Otherwise the callback waits for the next
            // page.
            DailyHuntNewsModel nextArticle = pendingModels.pollFirst();

            if (nextArticle != null) {
                pendingCallback.onArticleRetrieved(nextArticle);
            } else {
                pendingCallbacks.addLast(pendingCallback);
                initiateNextPageRequestIfNecessary();
            }
        }
    }

    private String getCachedJsonIfRecent() {
        String dailyhuntJson = null;
        long timeSinceFirstPageFetched = Clock.getInstance().getTime() - SharedPrefs.getLong("dailyhunt_first_page_fetch_time");
        if (timeSinceFirstPageFetched < DAILYHUNT_CACHE_TTL_MS) {
            dailyhuntJson = SharedPrefs.getString("dailyhunt_snapshot", null);
        }
        return dailyhuntJson;
    }

    private void initiateNextPageRequestIfNecessary() {
        assert Thread.holdsLock(lock);

        // Only one request runs at a time. Callbacks queued meanwhile are handled when it
        // completes.
        if (requestInFlight) return;

        // With no request in flight and no next-page URL there is nothing more to fetch, so
        // waiters get null.
        if (nextPageURL == null) {
            failAllPendingCallbacks();
        } else {
            initiateRequest(new GetDailyhuntContentRequest(nextPageURL));
        }
    }

    /**
     * Makes the request on the network thread and handles the result there.
     * The `currentRequestNumber` ensures that if a newer request was started whilst this request
     * was in transit, the eventual result of this one will be ignored.
     */
    private void initiateRequest(final GetDailyhuntContentRequest request) {
        assert Thread.holdsLock(lock);
        requestInFlight = true;
        // Numbered before launch so only the latest request's result is handled. For example, if
        // request 3 is in flight and startNewFeed launches 4, the result of 3 arrives with 3 != 4
        // and is dropped.
        final int requestNumber = ++currentRequestNumber;
        ThreadManager.runOnNetworkThread(() -> {
            GetDailyhuntContentRequest complete =
                    DailyHuntApiClient.getInstance().doGetRequestBlocking(request);
            synchronized (lock) {
                if (currentRequestNumber == requestNumber) {
                    onDailyHuntRequestComplete(complete);
                }
            }
        });
    }

    /**
     * A null model means no article could be provided.
     */
    public static interface DailyHuntArticleCallback {
        void onArticleRetrieved(DailyHuntNewsModel model);
    }
}
