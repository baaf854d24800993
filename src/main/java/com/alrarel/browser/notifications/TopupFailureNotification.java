/*
 * Failure notification for a topup, built like the success one: fixed title and text strings, the
 * topup status channel, a tap opening MyAccountActivity at the activity log, and the base
 * notification ID.
 */
package com.alrarel.browser.notifications;

import android.content.Context;
import android.content.Intent;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.MyAccountActivity;

public class TopupFailureNotification extends BaseAlrarelBrowserNotification {
    public static final String EVENT_ID = "topup_complete_notification";
    private static final String TAG = TopupFailureNotification.class.getSimpleName();

    @Override
    public String getEventId() {
        return EVENT_ID;
    }

    @Override
    public Intent getTargetIntent(Context context) {
        Intent intent = new Intent(context, MyAccountActivity.class);
        // Explicit component, as the base getPendingIntent requires.
        intent.putExtra("target", MyAccountActivity.MyAccountTarget.ACTIVITY_LOG);
        return intent;
    }

    @Override
    public String getContentTitle(Context context) {
        // context.getString resolves the same resource as getResources().getString.
        return context.getString(R.string.topup_failed);
    }

    @Override
    public String getContentText(Context context) {
        return context.getString(R.string.funds_credited_back_to_your_account);
    }

    @Override
    public String getChannelId() {
        return TOPUP_STATUS_CHANNEL_ID;
    }
}
