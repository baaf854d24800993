/*
 * Keeps the local store of point boosts in step with the server and drives the streak dialogs
 * built from them. Each sync entry point skips work inside a two-hour cooldown kept in
 * SharedPrefs. Otherwise it queues a blocking fetch on the network thread that writes boosts and
 * translations, stamps the sync time and posts an event with the outcome. activateBoost calls the
 * server and then updates the database, points and events according to the reply.
 * checkAndDisplayStreakModal reads all boosts, picks at most one dialog, and records per-day
 * markers in SharedPrefs so progress dialogs appear once per day and per streak day.
 */
package com.alrarel.browser.managers;

import android.app.Activity;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.point_boost.ActivatePointBoostRequest;
import com.alrarel.browser.api.point_boost.ListPointBoostsRequest;
import com.alrarel.browser.api.point_boost.PointBoostsHistoryRequest;
import com.alrarel.browser.api.point_boost.PointBoostsRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.streaks.StreakRewardCompleteModal;
import com.alrarel.browser.dialogs.streaks.StreakRewardProgressModal;
import com.alrarel.browser.dialogs.streaks.WelcomeBackModal;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsBoostsRedeemedUpdatedEvent;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.Timestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

public class PointBoostManager {
  private static final String TAG = PointBoostManager.class.getSimpleName();
  private static final int BATCH_SIZE = 100;
  /**
   * 1000 * 60 * 60 * 2 = 7,200,000 ms, two hours.
   */
  private static final long POINT_BOOST_SYNC_COOLDOWN_MS = 1000 * 60 * 60 * 2;
  private static final long REDEEMED_POINT_BOOST_SYNC_COOLDOWN_MS = 1000 * 60 * 60 * 2;

  private static final String ACTIVATE_CONSUMABLE_EXCEPTION = "ActivateConsumableException";
  private static final String HAS_NONE = "has_none";
  private static final String TOO_MANY_ACTIVE = "too_many_active";

  /**
   * Returns true when a sync was queued, not whether it worked. The sync time is only stored after
   * a successful response, so a failed sync leaves the cooldown unstarted and the next call tries
   * again.
   */
  public static boolean syncPointBoostsPeriodically(boolean forceRefresh) {
    if (!forceRefresh && hasSyncedBonusesRecently()) {
      return false;
    }
    syncPointBoosts();
    return true;
  }

  /**
   * Syncs only when the last sync is not recent.
   */
  public static boolean syncPointBoostsPeriodically() {
    return syncPointBoostsPeriodically(false);
  }

  public static void syncPointBoosts() {
    ThreadManager.runOnNetworkThread(() -> syncPointBoostsBlocking());
  }

  private static boolean hasSyncedBonusesRecently() {
    // Example: stored time 1,000,000 and now 5,000,000 gives 4,000,000 < 7,200,000, so the sync is
    // recent. The default of 0 makes the elapsed time equal to the current clock value, which puts
    // a never-synced device past the cooldown.
    return Clock.getInstance().getTime() -
        SharedPrefs.getLong("last_point_boost_sync", 0) <
          POINT_BOOST_SYNC_COOLDOWN_MS;
  }

  private static void setLastBonusSyncTime(long sysTime) {
    SharedPrefs.putLong("last_point_boost_sync", sysTime);
  }

  public static boolean syncRedeemedPointBoostsPeriodically(boolean forceRefresh) {
    return syncRedeemedPointBoostsPeriodically(0, forceRefresh);
  }

  /**
   * Fetches a single page of up to BATCH_SIZE (100) redeemed boosts starting at startOffset. Later
   * pages need further calls with a larger offset and forceRefresh, because the first call starts
   * the cooldown.
   */
  public static boolean syncRedeemedPointBoostsPeriodically(int startOffset, boolean forceRefresh) {
    if (!forceRefresh && hasSyncedRedeemedBonusesRecently()) {
      return false;
    }
    ThreadManager.runOnNetworkThread(() -> syncRedeemedPointBoostsBlocking(startOffset));
    return true;
  }

  private static boolean hasSyncedRedeemedBonusesRecently() {
    return Clock.getInstance().getTime() -
        SharedPrefs.getLong("last_redeemed_point_boost_sync", 0) <
        REDEEMED_POINT_BOOST_SYNC_COOLDOWN_MS;
  }

  private static void setLastRedeemedBonusSyncTime(long sysTime) {
    SharedPrefs.putLong("last_redeemed_point_boost_sync", sysTime);
  }

  /**
   * Blocks on the network and the database, so callers off the network thread must go through
   * syncPointBoosts. The failure path still posts an event, with false, so subscribers learn the
   * outcome either way.
   */
  public static void syncPointBoostsBlocking() {
    if (!RegistrationHelper.isRegistered()) {
      return;
    }
    ListPointBoostsRequest req = new ListPointBoostsRequest();
    PointBoostsRequest.PointBoostsResponse resp = ApiClient.doRequest(req).getResponse();
    if (!resp.isSuccessful()) {
      if (resp.hasError()) {
        Log.w(TAG, "Failed to sync point boosts: " + resp.getError().getMessage());
      } else {
        Log.w(TAG, "Failed to sync point boosts");
      }
      EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(false));
      return;
    }
    PointBoostDatabase db = PointBoostDatabase.getInstance();
    db.recordBoostsBlocking(resp.getBoosts());
    db.recordTranslationsBlocking(resp.getTranslations());
    // The sync time is stamped only after both writes, so the cooldown starts only once the data
    // is stored.
    setLastBonusSyncTime(Clock.getInstance().getTime());
    EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
  }

  public static void syncRedeemedPointBoostsBlocking(int startOffset) {
    if (!RegistrationHelper.isRegistered()) {
      return;
    }
    PointBoostsHistoryRequest req = new PointBoostsHistoryRequest(BATCH_SIZE, startOffset);
    PointBoostsRequest.PointBoostsResponse resp = ApiClient.doRequest(req).getResponse();
    if (!resp.isSuccessful()) {
      if (resp.hasError()) {
        Log.w(TAG, "Failed to sync redeemed boosts: " + resp.getError().getMessage());
      } else {
        Log.w(TAG, "Failed to sync redeemed boosts");
      }
      EventBus.getDefault().post(new PointsBoostsRedeemedUpdatedEvent(false));
      return;
    }
    PointBoostDatabase db = PointBoostDatabase.getInstance();
    db.recordBoostsBlocking(resp.getBoosts());
    db.recordTranslationsBlocking(resp.getTranslations());
    setLastRedeemedBonusSyncTime(Clock.getInstance().getTime());
    EventBus.getDefault().post(new PointsBoostsRedeemedUpdatedEvent(true));
  }

  /**
   * Reads from the database asynchronously and hands the list to the continuation, with no network
   * call.
   */
  public static void getVisiblePointBoosts(Continuation<List<PointBoost>> continuation) {
    PointBoostDatabase.getInstance().getVisibleBoosts(continuation);
  }

  public static void getRedeemedPointBoosts(Continuation<List<PointBoost>> continuation) {
    PointBoostDatabase.getInstance().getRedeemedBoosts(continuation);
  }

  public static void deletePointBoost(PointBoost pointBoost) {
    PointBoostDatabase.getInstance().deleteBoostBlocking(pointBoost);
  }

  /**
   * Nothing happens for unregistered users, and runnable is not called. Otherwise runnable runs
   * first in both callbacks, before any database work or event posting.
   */
  public static void activateBoost(PointBoost pointBoost, Runnable runnable) {
    if (!RegistrationHelper.isRegistered()) {
      return;
    }
    ApiClient.doRequest(new ActivatePointBoostRequest(pointBoost.getUuid()), resp -> {
      if (runnable != null) {
        runnable.run();
      }
      ActivatePointBoostRequest.ActivatePointBoostResponse apiResp =
          (ActivatePointBoostRequest.ActivatePointBoostResponse) resp;
      if (apiResp.isSuccessful()) {
        // Seconds, as the server's redeemed_on: the database reads it back as an int.
        PointBoostDatabase.getInstance().setBoostRedeemedBlocking(pointBoost,
            Clock.getInstance().getTime() / 1000);
        PointsManager.updatePointsInfo(apiResp.getPointsInfo());
        EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
        EventBus.getDefault().post(new PointsBoostsRedeemedUpdatedEvent(true));
      } else {
        // A failure without an error object only asks listeners to refresh the available list.
        if (!resp.hasError()) {
          EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
          return;
        }
        JanaApiError error = resp.getError();
        // has_none removes the boost locally. too_many_active stores today's local date, which
        // keeps hasReachedReferralActivationLimitToday true until the date changes. Any other
        // error name or message posts no event.
        if (ACTIVATE_CONSUMABLE_EXCEPTION.equals(resp.getError().getName())) {
          if (HAS_NONE.equals(error.getMessage())) {
            deletePointBoost(pointBoost);
            EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
          } else if (TOO_MANY_ACTIVE.equals(error.getMessage())) {
            setHasReachedReferralActivationLimitToday();
            EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
          }
        }
      }
    }, () -> {
      // The second callback passed to ApiClient.doRequest also runs runnable and posts an
      // available-boosts refresh.
      if (runnable != null) {
        runnable.run();
      }
      EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
    });
  }

  public static boolean hasReachedReferralActivationLimitToday() {
    // Stored date and current local date must match exactly, so the flag clears by itself on the
    // next local day.
    return Timestamp.getLocalDate().equals(
        SharedPrefs.getString("referral_activation_limit_reached_for_day"));
  }

  private static void setHasReachedReferralActivationLimitToday() {
    SharedPrefs.putString("referral_activation_limit_reached_for_day",
        Timestamp.getLocalDate());
  }

  public static void getBoostForType(String type, Continuation<PointBoost> continuation) {
    // The database lookup runs on a background thread, and its return value is delivered through
    // the continuation.
    ThreadManager.runOnBgThread(() -> {
      return PointBoostDatabase.getInstance().getBoostForType(type);
    }, continuation);
  }

  public static boolean isBonusPointsOn() {
    // Any variant above 0 counts as on; 0 or below is off.
    return ExperimentManager.getExperimentVariant("browser_bonus_points_ff") > 0;
  }

  public static void checkAndDisplayStreakModal(Activity activity) {
    // Variant 0 turns the whole feature off, and no boosts are read.
    if (ExperimentManager.getExperimentVariant("browser_streaks_redesign") == 0) {
      return;
    }

    PointBoostDatabase.getInstance().getBoosts(((boosts) -> {
      List<PointBoost> streakBoosts = new ArrayList<>();
      PointBoost welcomeBackBooost = null;
      long nowInSeconds = (System.currentTimeMillis() / 1000L);

      for (PointBoost b : boosts) {
        // Streak boosts need a milestone, because the sort and the day-value formula call intValue
        // on it. Redeemed ones are dropped.
        if (b.isStreakBoost() && b.getMilestone() != null && !b.isRedeemed()) {
          streakBoosts.add(b);
        }
        // getExpiresAt is compared with seconds since the epoch, so an expiry at or before the
        // current second excludes the boost.
        if ("welcome_back_redesign".equals(b.getType()) && b.isRedeemable()
            && b.getExpiresAt() > nowInSeconds) {
          welcomeBackBooost = b;
        }
      }
      // Without an unexpired welcome-back boost no dialog of any kind is shown; the miss is only
      // counted.
      if (welcomeBackBooost == null) {
        CounterClient.count(TrackingStrings.STREAKS,
            TrackingStrings.NOT_SHOWN,
            TrackingStrings.WELCOME_BONUS_MISSING);
        return;
      }

      // Sort streakBoosts in ascending order by milestone value
      Collections.sort(streakBoosts, new Comparator<PointBoost>() {
        @Override
        public int compare(PointBoost o1, PointBoost o2) {
          Number a = o1.getMilestone();
          Number b = o2.getMilestone();
          return a.intValue() - b.intValue();
        }
      });

      if (streakBoosts.size() == 0 ) {
        // no active streaks
        if (!hasShownStreakProgressModalToday()) {
          DialogManager.showDialog(
              activity,
              WelcomeBackModal.getInstance(welcomeBackBooost));
        }
        return;
      }

      // we have active streak show it if necessary
      PointBoost activeStreak = streakBoosts.get(0);
      if (activeStreak.isRedeemable()) {
        // A completed streak is shown even if a dialog was already marked today; the daily marker
        // is set afterwards, but the day value is not.
        DialogManager.showDialog(
            activity,
            StreakRewardCompleteModal.getInstance(activeStreak, welcomeBackBooost));
        setHasShownStreakProgressModalToday();
      } else if (StreakRewardProgressModal.canShowForBoost(activeStreak)
        && !hasShownStreakProgressModalToday()
        && !wasLastShownStreakDay(activeStreak)) {
        // The progress modal needs canShowForBoost to allow it, no dialog marked today and a day
        // value different from the last one shown. Both markers are then stored.
        DialogManager.showDialog(
          activity,
          StreakRewardProgressModal.getInstance(activeStreak, welcomeBackBooost));
        setHasShownStreakProgressModalToday();
        setLastShownStreakDayValue(activeStreak);
      }
      }));
  }

  private static String getCurrentDateKey() {
    // Uses the year-month-day pattern in the default locale and time zone, so the key changes at
    // local midnight.
    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault());
    return sdf.format(new Date());
  }

  private static boolean hasShownStreakProgressModalToday() {
    final String keyName = "streak_progress_modal_last_shown_day";
    String lastTime = SharedPrefs.getString(keyName);

    String currentTime = getCurrentDateKey();
    // A missing stored value never equals the current key, so the result is false until a marker
    // is written.
    return currentTime.equals(lastTime);
  }

  public static void setHasShownStreakProgressModalToday() {
    final String keyName = "streak_progress_modal_last_shown_day";
    SharedPrefs.putString(keyName, getCurrentDateKey());
  }

  public static void setLastShownStreakDayValue(PointBoost activeStreak) {
    // Example: progress 60 with milestone 7 gives 420 / 100.0 = 4.2, which rounds to day value 4.
    int dayValue = (int)Math.round(
      (activeStreak.getProgress() * activeStreak.getMilestone().intValue()) / 100.0);
    setLastShownStreakDayValue(dayValue);
  }

  private static final String DATE_FORMAT_STRING = "yyyy-MM-dd";

  /**
   * Returns whether the progress modal was last shown for the same streak day value.
   * A stored day value of 1 shown more than one day ago does not count.
   **/
  private  static boolean wasLastShownStreakDay(PointBoost activeStreak) {
    // A stored day of 1 is ignored once the last show is more than one calendar day away. A new
    // streak back at day 1 can then show again. If parsing fails, the plain value check below
    // decides.
    if (getLastShownStreakDayValue() == 1) {
      final String keyName = "streak_progress_modal_last_shown_day";
      String lastTime = SharedPrefs.getString(keyName);
      // The stored key uses the same pattern, so parsing gives midnight at the start of the stored
      // day.
      SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault());
      Date lastDate = null;
      try {
        lastDate = sdf.parse(lastTime);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      if (lastDate != null) {
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(lastDate);
        Calendar nowCal = Calendar.getInstance();
        // Window runs from one day before the stored day to two days after it. Example: stored day
        // D, now at any time on D+1, stays inside and falls through. From midnight of D+2 onward
        // the method returns false.
        Calendar laterCal = (Calendar) oldCal.clone();
        laterCal.add(Calendar.DATE, 2);
        oldCal.add(Calendar.DATE, -1);
        if (!nowCal.before(laterCal) || nowCal.before(oldCal)) {
          return false;
        }
      }
    }
    // Same formula as setLastShownStreakDayValue, so the stored and computed values can match.
    int dayValue = (int)Math.round(
      (activeStreak.getProgress() * activeStreak.getMilestone().intValue()) / 100.0);
    return getLastShownStreakDayValue() == dayValue;
  }

  private static int getLastShownStreakDayValue() {
    // Returns -1 when no progress modal has been recorded yet.
    return SharedPrefs.getInt("streak_progress_modal_last_shown_day_value", -1);
  }

  private static void setLastShownStreakDayValue(int dayValue) {
    SharedPrefs.putInt("streak_progress_modal_last_shown_day_value",  dayValue);
  }
}
