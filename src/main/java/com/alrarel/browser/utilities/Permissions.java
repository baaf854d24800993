/*
 * Checks runtime permission grants through ContextCompat and logs each result. The single-argument
 * overloads and the helpers below use the application context.
 */
package com.alrarel.browser.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class Permissions {

    public static final String TAG = Permissions.class.getSimpleName();

    public static boolean hasPermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        // Only PERMISSION_GRANTED counts as success; any other result is false.
        boolean success = result == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "Permission:" + permission + " = " + result + " -- " + success);
        return success;
    }

    public static boolean hasPermission(String permission) {
        Context ctx = ContextUtils.getApplicationContext();
        return hasPermission(ctx, permission);
    }

    public static boolean canWriteExternalStorage() {
        return hasPermission(ContextUtils.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasLocationPermission() {
        // Both checks run before combining, so each is logged even when the first is already
        // granted.
        boolean coarse = hasPermission(ContextUtils.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean fine = hasPermission(ContextUtils.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Either a coarse or a fine location grant is enough to return true.
        return coarse || fine;
    }

}
