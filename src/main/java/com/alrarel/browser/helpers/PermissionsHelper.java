/*
 * Checks runtime permissions and requests missing ones, routing the asynchronous result back to a
 * caller's callback. acquirePermission answers at once when every permission is granted. Otherwise
 * it stores the callback under a new id and passes that id as the request code to
 * ActivityCompat.requestPermissions. The hosting activity must forward its own
 * onRequestPermissionsResult, with that code, to this class's method so the callback can be found.
 */
package com.alrarel.browser.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionsHelper {

  public interface PermissionCallback {
    void onPermissionsResult(Map<String, Boolean> permissions);
  }

  /**
   * Cycles through 1 to 254 and then 0, so ids are reused and an old entry is overwritten. Entries
   * are never removed.
   */
  private static int callbackId = 0;
  private static ConcurrentHashMap<Integer, PermissionCallback> callbackMap = new ConcurrentHashMap<Integer, PermissionCallback>();

  public static boolean hasPermission(Context context, String permission) {
    // A null context counts as not granted instead of throwing.
    return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static void acquirePermission(Activity activity, String[] permissions, final boolean requestIfDenied, PermissionCallback callback) {
    if (activity == null) {
      return;
    }

    ArrayList<String> missingPermissions = new ArrayList<>();
    Map<String,Boolean> results = new HashMap<>();
    for (String permission : permissions) {
      boolean hasPermission = hasPermission(activity, permission);
      if (!hasPermission) {
        missingPermissions.add(permission);
      }
      // Results are keyed by permission name, so a duplicate in the input becomes one entry.
      results.put(permission, hasPermission);
    }

    if (missingPermissions.size() == 0) {
      // If all of the permissions are already granted, return.
      callback.onPermissionsResult(results);
      return;
    }

    // Checks the rationale of the missing permissions until one should be shown; the result is not used
    for (String permission : missingPermissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        break;
      }
    }
    // Requests the full input list, including permissions that are already granted.
    ActivityCompat.requestPermissions(activity, permissions, setCallback(callback));
  }

  private static int setCallback(PermissionCallback callback) {
    // Pre-increment, then wrap: 0 becomes 1, and 254 becomes 255 % 255, which is 0.
    callbackId = ++callbackId % 255;
    int id = callbackId;
    callbackMap.put(id, callback);
    return id;
  }

  private static PermissionCallback getCallback(int id) {
    return callbackMap.get(id);
  }

  public static void onRequestPermissionsResult(int callbackId, String[] permissions, int[] grantResults) {
    Map<String,Boolean> results = new HashMap<>();
    // Assumes permissions and grantResults are parallel arrays of the same length.
    for (int i=0; i < permissions.length; i++) {
      results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
    }
    PermissionCallback callback = getCallback(callbackId);
    // An unknown or overwritten id drops the result without calling anything.
    if (callback!=null) {
      callback.onPermissionsResult(results);
    }
  }
}
