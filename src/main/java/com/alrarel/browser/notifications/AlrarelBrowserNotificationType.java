/*
 * Registry of notification kinds: each constant pairs an event name with the implementing class,
 * fromString looks a kind up by that name, and getNotificationInstance creates a fresh object of
 * the class by reflection. The notification classes use the ordinals as notification IDs, so
 * declaration order matters. initializeNotificationChannels registers the channel group and the
 * channels that the notifications' getChannelId values refer to.
 */
package com.alrarel.browser.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alrarel.browser.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ContextUtils;

public enum AlrarelBrowserNotificationType {

    BASE_BROWSER_NOTIFICATION(BaseAlrarelBrowserNotification.EVENT_ID, BaseAlrarelBrowserNotification.class),
    PERSISTENT_SEARCH_NOTIFICATION(PersistentSearchBarNotification.EVENT_ID, PersistentSearchBarNotification.class),
    URL_MESSAGE_NOTIFICATION("url_message", UrlMessageNotification.class),
    TOPUP_COMPLETE_NOTIFICATION(TopupCompleteNotification.EVENT_ID, TopupCompleteNotification.class),
    TOPUP_FAILURE_NOTIFICATION(TopupCompleteNotification.EVENT_ID, TopupFailureNotification.class),
    REFERRAL_VALUE_CHANGE_NOTIFICATION(ReferralValueChangeNotification.EVENT_ID, ReferralValueChangeNotification.class);

    private final static String TAG = AlrarelBrowserNotificationType.class.getSimpleName();

    /**
     * The event name matched by fromString and returned by toString; Enum.name() still returns the
     * constant's identifier.
     */
    private final String name;
    private final Class notificationClass;

    AlrarelBrowserNotificationType(String name, Class notificationClass) {
        this.name = name;
        this.notificationClass = notificationClass;
    }

    /**
     * Matching is exact and case-sensitive, and the first constant in declaration order wins;
     * null, empty or unmatched text returns null.
     */
    public static AlrarelBrowserNotificationType fromString(String text) {
        AlrarelBrowserNotificationType notificationType = null;
        if (!TextUtils.isEmpty(text)) {
            for (AlrarelBrowserNotificationType type : AlrarelBrowserNotificationType.values()) {
                if (type.name.equals(text)) {
                    return type;
                }
            }
        }
        return notificationType;
    }

    public Class<AlrarelBrowserNotification> getNotificationClass() {
        return notificationClass;
    }

    /**
     * Needs a public no-argument constructor; a reflection failure is logged and null is returned,
     * and each call yields a new object.
     */
    public AlrarelBrowserNotification getNotificationInstance() {
        AlrarelBrowserNotification notification = null;
        try {
            notification = (AlrarelBrowserNotification) notificationClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }
        return notification;
    }

    @Override
    public String toString() {
        return name;
    }

    public static void initializeNotificationChannels() {
        // Channels exist only from Android O on; earlier versions skip this, and getBuilder
        // likewise sets a channel ID only on O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = ContextUtils.getApplicationContext();
            NotificationManager notificationManager =  context.getSystemService(NotificationManager.class);

            // The group is created before the channels that reference its ID.
            NotificationChannelGroup alrarel = new NotificationChannelGroup(BaseAlrarelBrowserNotification.ALRAREL_CHANNEL_GROUP_ID, context.getResources().getString(R.string.alrarel_brand));
            notificationManager.createNotificationChannelGroup(alrarel);

            List<NotificationChannel> notificationChannels = new ArrayList<>();

            // Topup status and general use default importance while quick search uses low, so the
            // persistent search bar makes no sound.
            NotificationChannel topupStatusChannel = new NotificationChannel(BaseAlrarelBrowserNotification.TOPUP_STATUS_CHANNEL_ID, context.getResources().getString(R.string.notification_channel_topup_status), NotificationManager.IMPORTANCE_DEFAULT);
            topupStatusChannel.setGroup(BaseAlrarelBrowserNotification.ALRAREL_CHANNEL_GROUP_ID);
            notificationChannels.add(topupStatusChannel);

            NotificationChannel quickSearchChannel = new NotificationChannel(BaseAlrarelBrowserNotification.QUICK_SEARCH_CHANNEL_ID, context.getResources().getString(R.string.quick_search_settings_title), NotificationManager.IMPORTANCE_LOW);
            quickSearchChannel.setGroup(BaseAlrarelBrowserNotification.ALRAREL_CHANNEL_GROUP_ID);
            notificationChannels.add(quickSearchChannel);

            NotificationChannel generalChannel = new NotificationChannel(BaseAlrarelBrowserNotification.GENERAL_CHANNEL_ID, context.getResources().getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.setGroup(BaseAlrarelBrowserNotification.ALRAREL_CHANNEL_GROUP_ID);
            notificationChannels.add(generalChannel);

            // Creating channels again with the same IDs does not duplicate them.
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }
}
