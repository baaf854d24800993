/*
 * Handles a push message that reports a change in topup status. The constructor parses the message
 * bundle into a topup record, a points balance and that balance's timestamp. invoke then stores
 * the points, saves the record, posts a history-updated event, and shows a completion or failure
 * notification depending on the record's status.
 */
package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.events.TopupHistoryUpdatedEvent;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.notifications.AlrarelBrowserNotification;
import com.alrarel.browser.notifications.AlrarelBrowserNotificationType;
import com.alrarel.browser.utilities.BundleUtils;

import org.greenrobot.eventbus.EventBus;

public class TopupGcmMessage extends RichGcmMessage {

    public static final String EVENT_ID = "topup_status_changed";
    private static final String TAG = TopupGcmMessage.class.getSimpleName();
    private static final String POINTS_VALUE = "points_value";
    private static final String POINTS_TIMESTAMP = "points_timestamp";
    private final TopupRecord topupRecord;
    private final int points;
    private final long timestamp;

    public TopupGcmMessage(Bundle data) {
        super(data);
        topupRecord = TopupRecord.fromMap(BundleUtils.toMap(data));
        // Integer.parseInt and Long.parseLong throw NumberFormatException when a key is missing or
        // its value is not numeric, so a malformed message fails in the constructor rather than in
        // invoke.
        points =  Integer.parseInt(data.getString(POINTS_VALUE));
        timestamp =  Long.parseLong(data.getString(POINTS_TIMESTAMP));
    }

    @Override
    public void invoke(Context context) {
        // The record is checked before anything else, so a null record also skips the points
        // update, the save and the event.
        if (topupRecord == null) {
            Log.w(TAG, "Got invalid topup record");
            return;
        }

        PointsManager.setPoints(points, timestamp);
        Log.i(TAG, "Saving new information for topup " + topupRecord.getAirtimeId());
        // The save is blocking and finishes before the event is posted, so the new record is
        // already stored when subscribers receive the event.
        TopupDatabase.getInstance().saveTopupRecordBlocking(topupRecord);
        EventBus.getDefault().post(new TopupHistoryUpdatedEvent());

        AlrarelBrowserNotification alrarelBrowserNotification = null;

        // Only SUCCESS and FAILED produce a notification. Any other status leaves the variable
        // null and nothing is shown.
        if (topupRecord.getStatus() == TopupRecord.TopupStatus.SUCCESS) {
            alrarelBrowserNotification = AlrarelBrowserNotificationType.TOPUP_COMPLETE_NOTIFICATION.getNotificationInstance();
        }
        else if (topupRecord.getStatus() == TopupRecord.TopupStatus.FAILED) {
            alrarelBrowserNotification = AlrarelBrowserNotificationType.TOPUP_FAILURE_NOTIFICATION.getNotificationInstance();
        }
        if (null != alrarelBrowserNotification) {
            alrarelBrowserNotification.buildAndNotify(context, new Bundle());
        }
    }
}
