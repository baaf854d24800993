/*
 * Success notification for a topup: fixed title and text strings, posted on the topup status
 * channel, and a tap opens MyAccountActivity at its activity log with the parent stack built by
 * the base class. It keeps the base notification ID.
 */
package com.alrarel.browser.notifications;

import android.content.Context;
import android.content.Intent;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.MyAccountActivity;

public class TopupCompleteNotification extends BaseAlrarelBrowserNotification {
    public static final String EVENT_ID = "topup_complete_notification";
    private static final String TAG = TopupCompleteNotification.class.getSimpleName();

    @Override
    public String getEventId() {
        return EVENT_ID;
    }

    @Override
    public Intent getTargetIntent(Context context) {
        // Explicit component, as the base getPendingIntent requires.
        Intent intent = new Intent(context, MyAccountActivity.class);
        intent.putExtra("target", MyAccountActivity.MyAccountTarget.ACTIVITY_LOG);
        return intent;
    }

    @Override
    public String getContentTitle(Context context) {
        return context.getResources().getString(R.string.topup_success);
    }

    @Override
    public String getContentText(Context context) {
        return context.getResources().getString(R.string.recharge_will_be_available_shortly);
    }

    @Override
    public String getChannelId() {
        return TOPUP_STATUS_CHANNEL_ID;
    }
}
