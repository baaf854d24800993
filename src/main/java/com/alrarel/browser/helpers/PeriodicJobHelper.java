/*
 * Schedules a GcmNetworkManager periodic task for each PeriodicJobType value. The async entry
 * point runs this on a background HandlerThread. If Play Services cannot be used, it records a
 * counter and schedules nothing. A job whose builder is null is logged and skipped. A scheduled
 * job that asks to run immediately has executeImmediate posted to the same background thread.
 */
package com.alrarel.browser.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.periodicjob.BasePeriodicJob;
import com.alrarel.browser.periodicjob.PeriodicJobType;

import org.chromium.base.Log;
import org.chromium.chrome.browser.externalauth.ExternalAuthUtils;
import org.chromium.chrome.browser.externalauth.UserRecoverableErrorHandler;

public class PeriodicJobHelper {
  private final static String TAG = PeriodicJobHelper.class.getSimpleName();
  private volatile static Handler bgThreadHandler = null;

  /**
   * The thread is created on first use and then reused for all later posts; it is never quit.
   */
  private static Handler getBgThreadHandler() {
    if (bgThreadHandler == null) {
      HandlerThread handlerThread = new HandlerThread("PeriodicJobHelper");
      handlerThread.start();
      bgThreadHandler = new Handler(handlerThread.getLooper());
    }
    return bgThreadHandler;
  }

  public static void schedulePeriodicTasksAsync(final Context context) {
    getBgThreadHandler().post(new Runnable() {
      @Override
      public void run() {
        schedulePeriodicTasks(context);
      }
    });
  }

  public static void schedulePeriodicTasks(final Context context) {
    if (!hasPlayServices(context)) {
      CounterClient.count(TrackingStrings.SYSTEM_DATA_USAGE, TrackingStrings.PLAY_SERVICES_MISSING);
      return;
    }

    GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
    for (PeriodicJobType jobType : PeriodicJobType.values()) {
      final BasePeriodicJob job = jobType.getInstance();
      PeriodicTask.Builder builder = job.getBuilder(context);

      // A null builder means the job cannot be scheduled, so it is also never run immediately.
      if (builder == null) {
        Log.w(TAG, "Failed to schedule periodic task " + jobType.toString());
      } else {
        gcmNetworkManager.schedule(builder.build());

        if (job.shouldRunImmediately()) {
          // The immediate run goes to the background handler even when schedulePeriodicTasks was
          // called directly on another thread.
          getBgThreadHandler().post(new Runnable() {
            @Override
            public void run() {
              job.executeImmediate(context);
            }
          });
        }
      }
    }
  }

  public static boolean hasPlayServices(Context context) {
    // The answer comes from ExternalAuthUtils, using the Silent error handler.
    return ExternalAuthUtils.getInstance().canUseGooglePlayServices(new UserRecoverableErrorHandler.Silent());
  }
}
