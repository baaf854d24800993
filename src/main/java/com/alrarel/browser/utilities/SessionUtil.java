/*
 * Tracks two kinds of session id from activity start and stop callbacks. One is a rolling session
 * that lasts until 30 minutes pass without a getSessionId call. The other is a foreground session
 * that runs from the first started activity until the matching last stop. Every change to session
 * state happens under `lock`, and onActivityStarted and onActivityStopped must come in pairs for
 * the activity count to stay right. When a registered user leaves the foreground, the end event is
 * saved in SharedPrefs before it is posted, and the next start posts it again until a successful
 * response removes it.
 */
package com.alrarel.browser.utilities;

import android.app.Activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.session.ReportForegroundSessionEndRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.PreferencesManager;

import java.util.UUID;

public class SessionUtil {
    /** 30 min idle time */
    private static final long SESSION_GAP_TIME_MS = 30 * 60 * 1000;

    /** Singleton */
    private static volatile SessionUtil instance;

    /**
     * Number of activities started but not yet stopped. A change from 0 to 1 opens a foreground
     * session and a change from 1 to 0 closes it.
     */
    private int startedActivitiesCount = 0;

    /**
     * currentSessionId is reused until currentSessionExpireTime passes, and each getSessionId call
     * pushes that time forward.
     */
    private String currentSessionId;
    private String currentForegroundSessionId;
    private long currentSessionExpireTime;

    /** Foreground session whose end event is being posted and has no response yet. */
    private volatile String inFlightForegroundSessionId;

    /**
     * Guards the session fields, separate from the class-level lock that getInstance uses.
     */
    private Object lock = new Object();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static SessionUtil getInstance() {
        if (instance == null) {
            synchronized (SessionUtil.class) {
                if (instance == null) {
                    instance = new SessionUtil();
                }
            }
        }

        return instance;
    }

    /**
     * A random UUID with its hyphens removed, leaving 32 hex characters.
     */
    private String generateNewId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Sliding expiry: a call at t=0 creates an id that expires at 1,800,000; a call at t=1,000,000
     * keeps it and moves expiry to 2,800,000; a call at t=3,000,000 creates a new id and counts
     * SESSION_START.
     */
    public String getSessionId() {
        synchronized (lock) {
            long currentTime = Clock.getInstance().getTime();

            // The comparison is strict, so a call exactly at the expiry time keeps the current id.
            if (currentSessionId == null || currentTime > currentSessionExpireTime) {
                currentSessionId = generateNewId();
                CounterClient.count(TrackingStrings.SESSION_START.value(), currentSessionId, String.valueOf(currentTime));
            }

            currentSessionExpireTime = currentTime + SESSION_GAP_TIME_MS;
            return currentSessionId;
        }
    }

    /**
     * Unlike getSessionId, it never creates an id or extends expiry, and it returns null once the
     * session has lapsed.
     */
    public String peekSessionID() {
        synchronized (lock) {
            long currentTime = Clock.getInstance().getTime();
            return (currentSessionId != null && currentTime <= currentSessionExpireTime) ? currentSessionId : null;
        }
    }

    /**
     * Recording the id as in flight lets flushPendingForegroundSessionEndEvent skip a duplicate
     * post while this request is pending.
     */
    private void postForegroundSessionEndEvent(String sessionId, long foregroundEndTime) {
        inFlightForegroundSessionId = sessionId;
        ApiClient.doRequest(new ReportForegroundSessionEndRequest(sessionId, foregroundEndTime), new JanaApiResponse.Callback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                // The in-flight mark is cleared only if it still names this session, so a late
                // response cannot clear the mark of a newer post.
                if (sessionId.equals(inFlightForegroundSessionId)) {
                    inFlightForegroundSessionId = null;
                }
                // The saved pair is removed only on success, so after a failure it stays for the
                // next flush to retry.
                if (response.isSuccessful()) {
                    SharedPrefs.remove("last_foreground_session_id");
                    SharedPrefs.remove("last_foreground_end_time");
                }
            }
        });
    }

    /**
     * A missing end time reads as -1, the getLong default, which means no pending event.
     */
    private void flushPendingForegroundSessionEndEvent() {
        String lastForegroundSessionId = SharedPrefs.getString("last_foreground_session_id");
        long foregrundEndTime = SharedPrefs.getLong("last_foreground_end_time");

        if (lastForegroundSessionId != null && foregrundEndTime != -1
                && !lastForegroundSessionId.equals(inFlightForegroundSessionId)) {
            postForegroundSessionEndEvent(lastForegroundSessionId, foregrundEndTime);
        }
    }

    /**
     * The pending end event is flushed before a new foreground session can start.
     */
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            flushPendingForegroundSessionEndEvent();

            long currentTime = Clock.getInstance().getTime();

            if (startedActivitiesCount == 0) {
                currentForegroundSessionId = generateNewId();
                CounterClient.count(TrackingStrings.FOREGROUND_SESSION_START.value(),
                    currentForegroundSessionId, String.valueOf(currentTime));
                // Each new local day the app comes to the foreground on is counted once (the
                // default-browser prompt waits for the third).
                String today = Timestamp.getLocalDate();
                if (!today.equals(PreferencesManager.getLastDaySeenInApp())) {
                    PreferencesManager.setLastDaySeenInApp(today);
                    PreferencesManager.setUniqueDaysSeenInApp(PreferencesManager.getUniqueDaysSeenInApp() + 1);
                }
            }

            // Counting a screen view also renews the rolling session, because it goes through
            // getSessionId.
            String currentSessionId = getSessionId();

            CounterClient.count(TrackingStrings.SCREEN_VIEW.value(), activity.getClass().getSimpleName(),
                    String.valueOf(currentTime), currentSessionId);
            // The count rises only after the events are counted, so the zero check above sees the
            // state from before this start.
            ++startedActivitiesCount;
        }
    }

    /**
     * The count drops first, so that stopping the last activity brings it to zero below.
     */
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            --startedActivitiesCount;
            long currentTime = Clock.getInstance().getTime();

            String currentSessionId = getSessionId();

            CounterClient.count(TrackingStrings.SCREEN_EXIT.value(), activity.getClass().getSimpleName(),
                    String.valueOf(currentTime), currentSessionId);

            if (startedActivitiesCount == 0) {
                assert currentForegroundSessionId != null;

                // The pair is saved before posting, so that if the request never completes, the
                // next onActivityStarted sends it again.
                if (RegistrationHelper.isRegistered()) {
                    SharedPrefs.putString("last_foreground_session_id", currentForegroundSessionId);
                    SharedPrefs.putLong("last_foreground_end_time", currentTime);
                    postForegroundSessionEndEvent(currentForegroundSessionId, currentTime);
                }

                currentForegroundSessionId = null;
            } else if (startedActivitiesCount < 0) {
                CounterClient.count(TrackingStrings.SCREEN_EXIT_UNEXPECTED.value(), activity.getClass().getSimpleName(),
                        String.valueOf(currentTime), currentSessionId);
                startedActivitiesCount = 0;
                currentForegroundSessionId = null;
            }
        }
    }

    /**
     * Creates an id lazily when none exists. The next onActivityStarted at a count of zero
     * replaces it.
     */
    public String getForegroundSessionId() {
        synchronized (lock) {
            if (currentForegroundSessionId == null) {
                currentForegroundSessionId = generateNewId();
            }

            return currentForegroundSessionId;
        }
    }

    /**
     * Reads without the lock and returns an empty string instead of null.
     */
    public String peekForegroundSessionId() {
        return StringUtils.nullToEmpty(currentForegroundSessionId);
    }

    public void setForegroundSessionIdForTests(String sessionId) {
        currentForegroundSessionId = sessionId;
    }
}
