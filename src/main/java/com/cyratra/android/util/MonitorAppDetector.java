/*
 * Reports whether one specific companion package is installed; only NameNotFoundException from the
 * lookup counts as absent.
 */
package com.cyratra.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MonitorAppDetector {

  public static boolean isMonitorInstalled(Context context) {
    PackageManager pm = context.getPackageManager();
    boolean app_installed;
    try {
      // The returned package info is ignored; only whether the lookup succeeds matters.
      pm.getPackageInfo("com.cyratra.taboolasdkmonitor",
          PackageManager.GET_META_DATA);
      app_installed = true;
    }
    catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }
}
