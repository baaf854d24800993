/*
 * Checks runtime permission grants through ContextCompat.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.ConcurrentHashMap;

public class PermissionHelper {
    private static int instanceCount = 0;
    private static ConcurrentHashMap<Integer, Object> objectCache = new ConcurrentHashMap<>();

    /**
     * Returns false for a null context. Otherwise it returns true only when checkSelfPermission
     * reports PERMISSION_GRANTED for the named permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if (context != null)
            hasPermission = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        return hasPermission;
    }

}
