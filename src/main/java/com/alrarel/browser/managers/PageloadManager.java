/*
 * Records the host of each visited page to a local database while the user is logged in. It then
 * uploads the queued records in batches from one background thread and stores what the server
 * sends back. recordPageload writes a row and arms a single delayed sync. That sync reads up to
 * 256 rows and reports them along with rate-limited rewards state. On success it trims the
 * database by the batch's newest timestamp and saves points info, days until the next credit and
 * whether today's page limit was hit. The two public getters read those saved values back.
 */
package com.alrarel.browser.managers;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.pageload.ReportPageloadsRequest;
import com.alrarel.browser.database.pageload.PageloadsDatabase;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.pageload.Pageload;
import com.alrarel.browser.models.points.PointsInfo;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.UrlUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;

public class PageloadManager {

  private static final String TAG = PageloadManager.class.getSimpleName();

  /**
   * Created lazily by getSyncHandler and shared by every sync; volatile so the double-checked lock
   * there never hands out a half-built Handler.
   */
  private static volatile Handler pageloadSyncHandler = null;
  /**
   * 15,000 ms: pageloads that arrive within this window after the first unsynced one go up in the
   * same upload.
   */
  private static final long PAGELOAD_SYNC_WINDOW = 1000 * 15;
  /**
   * True from the moment a sync is posted until that sync starts running, so at most one delayed
   * sync waits on the handler at a time.
   */
  private static final AtomicBoolean syncPending = new AtomicBoolean(false);

  private static final int UPLOAD_BATCH_SIZE = 256;

  private static Handler getSyncHandler() {
    if (pageloadSyncHandler == null) {
      synchronized (PageloadManager.class) {
        if (pageloadSyncHandler == null) {
          // One HandlerThread serves every sync, so uploads run one after another and never
          // overlap.
          HandlerThread thread = new HandlerThread(TAG);
          thread.start();
          pageloadSyncHandler = new Handler(thread.getLooper());
        }
      }
    }
    return pageloadSyncHandler;
  }

  public static void recordPageload(String url) {
    if (!RegistrationHelper.isLoggedIn()) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if (!shouldRecordUrl(url)) {
      return;
    }
    // Only the host is kept, not the path or query, so every page of one site produces the same
    // domain value.
    Uri uri = Uri.parse(url);
    String domain = uri.getHost();
    Pageload pageload = new Pageload(domain, Clock.getInstance().getTime(),
        SessionUtil.getInstance().getForegroundSessionId());
    PageloadsDatabase.getInstance(ContextUtils.getApplicationContext())
        .recordPageload(pageload, null);
    scheduleSyncIfNonePending();
  }

  public static boolean shouldRecordUrl(String url) {
    if (UrlUtils.isAlrarelUrl(url)) {
      return false;
    }
    return true;
  }

  private static void scheduleSyncIfNonePending() {
    // Example: loads at 0 s, 4 s and 9 s. The first flips the flag and posts a sync for 15 s, and
    // the other two find the flag set and only add rows, so one upload carries all three.
    if (syncPending.compareAndSet(false, true)) {
      getSyncHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // Clearing before the upload lets a pageload recorded during the network call arm the
          // next sync instead of waiting for a later visit.
          syncPending.set(false);
          executePageloadSync();
        }
      }, PAGELOAD_SYNC_WINDOW);
    }
  }

  private static void executePageloadSync() {
    if (!RegistrationHelper.isLoggedIn()) {
      return;
    }

    PageloadsDatabase db = PageloadsDatabase.getInstance(ContextUtils.getApplicationContext());
    // Rows beyond the first 256 stay in the database for a later sync, and only a new
    // recordPageload schedules that sync.
    List<Pageload> pageloads = db.getAllPageloadsBlocking(UPLOAD_BATCH_SIZE);
    if (pageloads.size() == 0) {
      return;
    }
    ReportPageloadsRequest req = new ReportPageloadsRequest(pageloads,
        RewardsManager.getRewardsStateRatelimited());
    ReportPageloadsRequest.ReportPageloadsResponse response = ApiClient.doRequest(req)
        .getResponse();
    if (response.isSuccessful()) {
      // The newest timestamp among the uploaded rows decides how far the database is trimmed once
      // the server has accepted the batch.
      long maxTimestamp = 0;
      for (Pageload pageload : pageloads) {
        long pageloadTimestamp = pageload.getTimestamp();
        if (pageloadTimestamp > maxTimestamp) {
          maxTimestamp = pageloadTimestamp;
        }
      }
      db.deleteBeforeTimestampBlocking(maxTimestamp);

      Optional<PointsInfo> info = response.getPointsInfo();
      if (info.isPresent()) {
        PointsManager.updatePointsInfo(info.get());
      }
      setDaysTilCredit(response.getDaysTilCreditFromPages());
      setMaxDailyReached(response.getMaxDailyPagesReached());
    }
  }

  private static void setDaysTilCredit(int daysTilCredit) {
    SharedPrefs.putInt("pageload_days_til_next_credit", daysTilCredit);
  }

  private static void setMaxDailyReached(boolean maxDailyReached) {
    // Today's date in the default DateFormat when the limit was hit, otherwise an empty string, so
    // isMaxDailyReached is true only on the same local day it was stored.
    String dateReached =
        maxDailyReached ? DateFormat.getDateInstance().format(new Date()) : "";
    SharedPrefs.putString("pageload_limit_reached_for_day", dateReached);
  }

  public static int getDaysTilCredit() {
    // Returns -1 when the server has never sent a value.
    return SharedPrefs.getInt("pageload_days_til_next_credit", -1);
  }

  public static boolean isMaxDailyReached() {
    String currentDate = DateFormat.getDateInstance().format(new Date());
    return currentDate.equals(SharedPrefs.getString("pageload_limit_reached_for_day"));
  }

}
