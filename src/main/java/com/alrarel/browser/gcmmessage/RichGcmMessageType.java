/*
 * Maps a push event name to the message class that handles it, and builds that message from the
 * payload.
 */
package com.alrarel.browser.gcmmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Each constant pairs an event id with a class that needs a public constructor taking a Bundle,
 * because instances are created by reflection.
 */
public enum RichGcmMessageType {
    POINTS_UPDATED(PointsUpdatedMessage.EVENT_ID, PointsUpdatedMessage.class),
    EWALLET_CREDIT_RECEIVED(CreditMessage.EVENT_ID, CreditMessage.class),
    BOOSTED_REWARD_UPDATE(BoostedRewardGcmMessage.EVENT_ID, BoostedRewardGcmMessage.class),
    TOPUP_STATUS_CHANGED(TopupGcmMessage.EVENT_ID, TopupGcmMessage.class),
    RETARGETING_AD_UPDATE(RetargetingGcmMessage.EVENT_ID, RetargetingGcmMessage.class),
    REFERRAL_REWARD_UPDATED(ReferralRewardUpdatedGcmMessage.EVENT_ID, ReferralRewardUpdatedGcmMessage.class);

    private static final String TAG = RichGcmMessageType.class.getSimpleName();

    private String name;
    private Class<? extends RichGcmMessage> richGcmMessageClass;

    <T extends RichGcmMessage> RichGcmMessageType(String name, Class<T> richGcmMessageClass) {
        this.name = name;
        this.richGcmMessageClass = richGcmMessageClass;
    }

    /**
     * Looks the text up by constant name after upper-casing it in the US locale, so
     * "points_updated" resolves to POINTS_UPDATED. Empty, null or unknown text gives null.
     */
    public static RichGcmMessageType fromString(String text) {
        RichGcmMessageType richGcmMeaasgeType = null;

        if (!TextUtils.isEmpty(text)) {
            try {
                richGcmMeaasgeType = RichGcmMessageType.valueOf(
                        text.toUpperCase(Locale.US)
                );
            } catch (IllegalArgumentException e) {}
        }

        return richGcmMeaasgeType;
    }

    public Class<? extends RichGcmMessage> getMessageClass() {
        return richGcmMessageClass;
    }

    /**
     * Logs and returns null when the constructor is missing, cannot be reached or throws. An
     * exception inside a message constructor, such as a failed number parse, arrives here as an
     * InvocationTargetException.
     */
    public RichGcmMessage getMessageInstance(Bundle data) {
        RichGcmMessage message = null;

        try {
            Constructor<? extends RichGcmMessage> constructor = richGcmMessageClass.getConstructor(Bundle.class);
            message = constructor.newInstance(data);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException: " + e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException: " + e.getMessage(), e);
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException: " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException: " + e.getMessage(), e);
        }

        return message;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
