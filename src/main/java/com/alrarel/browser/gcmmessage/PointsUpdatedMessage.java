package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import com.alrarel.browser.managers.PointsManager;

/*
  The new points amount and a timestamp are passed in the GCM message and handed on when setting points.
 */

public class PointsUpdatedMessage extends RichGcmMessage {
    private static final String TAG = PointsUpdatedMessage.class.getSimpleName();
    public static final String EVENT_ID = "points_updated";
    private static final String POINTS = "points";
    private static final String TIMESTAMP = "timestamp";

    private int points;
    private long timestamp;

    public PointsUpdatedMessage(Bundle data) {
        super(data);

        // Both fields are required integers. A missing or non-numeric value throws, and no message
        // instance is produced.
        points = Integer.parseInt(data.getString(POINTS));
        timestamp = Long.parseLong(data.getString(TIMESTAMP));
    }

    @Override
    public void invoke(Context context) {
        PointsManager.setPoints(points, timestamp);
    }
}
