/*
 * Default notification implementation that the notification classes here extend. getBuilder reads
 * each overridable getter and applies a value only when it is present (non-null, progress at least
 * 0, count above 0), so a subclass changes a notification by overriding getters rather than the
 * builder. buildAndNotify builds and posts under getNotificationTag and getNotificationId, and
 * getDeleteIntent attaches a broadcast that reports dismissal with the event ID.
 */
package com.alrarel.browser.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.alrarel.browser.R;
import com.alrarel.browser.helpers.FabricHelper;

public class BaseAlrarelBrowserNotification implements AlrarelBrowserNotification {
    /**
     * These channel and group IDs must match the ones registered in
     * AlrarelBrowserNotificationType.initializeNotificationChannels.
     */
    public static final String ALRAREL_CHANNEL_GROUP_ID = "alrarel";
    public static final String TOPUP_STATUS_CHANNEL_ID = "alrarel_topup_status";
    public static final String QUICK_SEARCH_CHANNEL_ID = "alrarel_quick_search";
    public static final String GENERAL_CHANNEL_ID = "alrarel_general";

    /**
     * Broadcast action fired on dismissal; the NOTIFICATION_TYPE extra carries the event ID.
     */
    public static final String NOTIFICATION_DELETED = "com.alrarel.browser.notifications.NOTIFICATION_DELETED";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String EVENT_ID = "base_browser_notification";

    private static final String TAG = BaseAlrarelBrowserNotification.class.getSimpleName();

    @Override
    public String getEventId() {
        return EVENT_ID;
    }

    @Override
    public NotificationCompat.Builder getBuilder(Context context, Bundle notificationData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder
                .setAutoCancel(shouldAutoCancel())
                .setContentTitle(getContentTitle(context))
                .setOngoing(isOngoing(context))
                .setContentText(getContentText(context))
                .setPriority(getPriority())
                .setSmallIcon(getSmallIcon());

        Bitmap largeIcon = getLargeIcon(context);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        NotificationCompat.Style style = getNotificationStyle(context);
        if (style != null) {
            builder.setStyle(style);
        }

        String group = getGroup(context);
        if (group != null) {
            builder.setGroup(group);
            builder.setGroupSummary(isGroupSummary(context));
        }

        int progress = getProgress(context);
        if (progress >= 0) {
            // The maximum is fixed at 100, so progress is a percentage: 40 draws a bar 40% full.
            builder.setProgress(100, progress, isProgressIndeterminate(context));
        }

        PendingIntent pendingIntent = getPendingIntent(context);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        int count = getCount();
        if (count > 0) {
            builder.setNumber(count);
        }

        // getCategory is called twice here, so it has to return the same value both times.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getCategory(context) != null) {
            builder.setCategory(getCategory(context));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannelId());
        }

        PendingIntent deletePendingIntent = getDeleteIntent(context);
        if (deletePendingIntent != null) {
            builder.setDeleteIntent(deletePendingIntent);
        }

        return builder;
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        Intent intent = getTargetIntent(context);
        PendingIntent pendingIntent = null;

        if (intent != null) {
            try {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // The target intent must name an explicit component, because its class name is
                // loaded to build the parent stack; an intent without a component throws, and a
                // class that cannot be loaded is logged and leaves the notification without a
                // content intent.
                stackBuilder.addParentStack(Class.forName(intent.getComponent().getClassName()));
                stackBuilder.addNextIntent(intent);

                // Request code 0 with FLAG_UPDATE_CURRENT: a later matching intent replaces the
                // extras of an earlier pending one instead of creating a second.
                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return pendingIntent;
    }

    @Override
    public void buildAndNotify(Context context, Bundle notificationData) {
        Notification n = null;
        try {
            n = this.getBuilder(context, notificationData).build();
        }
        catch(NullPointerException e){
            FabricHelper.logException(e);
        }
        if (n != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // With the default null tag the ID alone identifies the notification; subclasses
                // that don't override getNotificationId share the base ordinal, so posting one
                // replaces another that is showing.
                nm.notify(getNotificationTag(), getNotificationId(), n);
            }
        }
    }

    @Override
    public void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(getNotificationTag(), getNotificationId());
        }
    }

    /**
     * Hook for subclasses: null here means getPendingIntent returns null and the notification gets
     * no content intent.
     */
    public Intent getTargetIntent(Context context) {
        return null;
    }

    @Override
    public boolean isOngoing(Context context) {
        return false;
    }

    @Override
    public int getNotificationId() {
        // IDs come from enum ordinals, so reordering AlrarelBrowserNotificationType changes them.
        return AlrarelBrowserNotificationType.BASE_BROWSER_NOTIFICATION.ordinal();
    }

    @Override
    public String getNotificationTag() {
        return null;
    }

    @Override
    public boolean shouldAutoCancel() {
        return true;
    }

    @Override
    public String getContentTitle(Context context) {
        return null;
    }

    @Override
    public String getContentText(Context context) {
        return null;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_chrome;
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        return null;
    }

    @Override
    public String getCategory(Context context) {
        return null;
    }

    @Override
    public NotificationCompat.Style getNotificationStyle(Context context) {
        // Wraps the content text in a big-text style so long text can expand; with the null base
        // text the style has no body.
        return new NotificationCompat.BigTextStyle().bigText(this.getContentText(context));
    }

    @Override
    public String getGroup(Context context) {
        return null;
    }

    @Override
    public boolean isGroupSummary(Context context) {
        return false;
    }

    @Override
    public int getProgress(Context context) {
        return -1;
    }

    @Override
    public boolean isProgressIndeterminate(Context context) {
        return false;
    }

    @Override
    public int getCount() {
        // A count of 0 or less leaves the badge number unset.
        return 0;
    }

    @Override
    public boolean shouldNotify() {
        return true;
    }

    @Override
    public PendingIntent getDeleteIntent(Context context) {
        // The broadcast uses the notification ID as its request code, so kinds with different IDs
        // get separate PendingIntents; flags 0 reuses an existing matching one unchanged.
        Intent intent = new Intent(NOTIFICATION_DELETED);
        intent.putExtra(NOTIFICATION_TYPE, this.getEventId());
        return PendingIntent.getBroadcast(context, this.getNotificationId(), intent, 0);
    }

    @Override
    public void handleDelete() {
        // No-op hook for subclasses that react to dismissal.
        return;
    }

    @Override
    public int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_DEFAULT;
    }

    @Override
    public String getChannelId() {
        return GENERAL_CHANNEL_ID;
    }
}
