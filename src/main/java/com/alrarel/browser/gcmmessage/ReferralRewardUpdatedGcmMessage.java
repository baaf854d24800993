/*
 * Updates the referral reward settings from a push payload. The style and the two reward values
 * are read when the message is built, and invoke stores them, notifies listeners through the event
 * bus and shows a notification. Both values must be integer strings, and anything else makes the
 * constructor throw.
 */
package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import com.alrarel.browser.events.ReferralValueChangeEvent;
import com.alrarel.browser.managers.RewardsManager;
import com.alrarel.browser.notifications.AlrarelBrowserNotification;
import com.alrarel.browser.notifications.AlrarelBrowserNotificationType;

import org.greenrobot.eventbus.EventBus;

public class ReferralRewardUpdatedGcmMessage extends RichGcmMessage {
    private static final String TAG = ReferralRewardUpdatedGcmMessage.class.getSimpleName();
    public static final String EVENT_ID = "referral_reward_updated";
    private static final String REFERRAL_STYLE = "referral_style";
    private static final String REFERRAL_VALUE = "referral_value";
    private static final String REFERREE_VALUE = "referee_value";

    private String referralStyle;
    private int referralReward;
    private int referreeReward;

    public ReferralRewardUpdatedGcmMessage(Bundle extras) {
        super(extras);
        referralStyle = extras.getString(REFERRAL_STYLE);
        referralReward = Integer.parseInt(extras.getString(REFERRAL_VALUE));
        referreeReward = Integer.parseInt(extras.getString(REFERREE_VALUE));
    }

    @Override
    public void invoke(Context context) {
        // The properties are stored before the event is posted, so listeners that read
        // RewardsManager see the new values. The notification is skipped when its type yields no
        // instance.
        RewardsManager.setReferralProperties(referralStyle, referralReward, referreeReward);

        EventBus.getDefault().post(new ReferralValueChangeEvent());

        AlrarelBrowserNotification notification = AlrarelBrowserNotificationType
                .REFERRAL_VALUE_CHANGE_NOTIFICATION.getNotificationInstance();
        if (notification != null) {
            notification.buildAndNotify(context, null);
        }
    }
}
