/*
 * Reports whether Wi-Fi or mobile data is connected by asking ConnectivityManager for the network
 * info of each type. A missing manager or missing info counts as not connected. isNetworkConnected
 * checks Wi-Fi first and asks about mobile only when Wi-Fi is not connected.
 */
package com.ralvonix.apiclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager connManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo networkInfo = null;
    if (connManager != null) {
      try {
        networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      } catch (NullPointerException null_obj) {
        // a failing lookup counts as not connected
        return false;
      }
    }

    return networkInfo != null && networkInfo.isConnected();
  }

  public static boolean isMobileConnected(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo mNetwork = null;
    if (connMgr != null) {
      mNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    return mNetwork != null && mNetwork.isConnected();
  }

  public static boolean isNetworkConnected(Context context) {

    return isWifiConnected(context) || isMobileConnected(context);
  }

}
