// Stand-in for Mobvista's MvWallHandler (the Mobvista ad SDK can't be had here, nor its app wall
// screen and ad server). startWall() shows no wall: it only checks the request (a unit id is
// needed, as the SDK's wall needs one) and logs it, so the app wall banner's click path runs.
package com.mobvista.msdk.out;

import android.content.Context;
import android.util.Log;

public class MvWallHandler {

    private static final String TAG = "MvWallHandler";

    private final String unitId;

    public MvWallHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void startWall() {
        if (unitId == null || unitId.isEmpty()) {
            throw new IllegalArgumentException("No app wall unit id");
        }
        Log.i(TAG, "App wall " + unitId + " opened");
    }
}
